package com.abedelazizshe.lightcompressorlibrary;

/**
 * Stand-in for LightCompressor's VideoQuality, written from the app's calls. Each quality keeps
 * this share of the source bitrate.
 */
public enum VideoQuality {
    LOW(0.1f), MEDIUM(0.2f), HIGH(0.3f);

    final float bitrateShare;

    VideoQuality(float bitrateShare) {
        this.bitrateShare = bitrateShare;
    }
}
