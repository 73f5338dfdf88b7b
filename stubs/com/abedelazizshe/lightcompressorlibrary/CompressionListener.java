package com.abedelazizshe.lightcompressorlibrary;

/**
 * Stand-in for LightCompressor's CompressionListener, written from the app's calls. Every
 * callback comes on the main thread.
 */
public interface CompressionListener {

    void onStart();

    void onSuccess();

    void onFailure(String failureMessage);

    /**
     * Percent of the source duration written so far, 0 to 100.
     */
    void onProgress(float progressPercent);

    void onCancelled();
}
