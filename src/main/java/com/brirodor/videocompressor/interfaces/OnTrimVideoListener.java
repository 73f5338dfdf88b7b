/*
 * Callbacks of a trim: its start, the resulting Uri, cancellation and errors.
 */
package com.brirodor.videocompressor.interfaces;

import android.net.Uri;

/**
 * Events of a VideoTrimmerView trim.
 */
public interface OnTrimVideoListener {
    void onTrimStarted();

    void getResult(Uri uri);

    void cancelAction();

    void onError(String message);
}
