package com.abedelazizshe.lightcompressorlibrary.config;

import com.abedelazizshe.lightcompressorlibrary.VideoQuality;

/**
 * Stand-in for LightCompressor's Configuration, written from the app's calls.
 */
public class Configuration {

    private final VideoQuality quality;
    private final Integer frameRate;
    private final boolean isMinBitrateCheckEnabled;
    private final Integer videoBitrate;

    /**
     * frameRate null keeps the source's; videoBitrate (bits per second) null derives it from the
     * source bitrate and the quality. With the check enabled, sources of 2 Mbps or less are
     * refused.
     */
    public Configuration(VideoQuality quality, Integer frameRate, boolean isMinBitrateCheckEnabled, Integer videoBitrate) {
        this.quality = quality;
        this.frameRate = frameRate;
        this.isMinBitrateCheckEnabled = isMinBitrateCheckEnabled;
        this.videoBitrate = videoBitrate;
    }

    public VideoQuality getQuality() {
        return quality;
    }

    public Integer getFrameRate() {
        return frameRate;
    }

    public boolean isMinBitrateCheckEnabled() {
        return isMinBitrateCheckEnabled;
    }

    public Integer getVideoBitrate() {
        return videoBitrate;
    }
}
