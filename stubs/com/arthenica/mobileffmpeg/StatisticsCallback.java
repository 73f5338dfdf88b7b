package com.arthenica.mobileffmpeg;

/**
 * Stand-in for mobile-ffmpeg's StatisticsCallback, written from the app's calls.
 */
public interface StatisticsCallback {

    void apply(Statistics newStatistics);
}
