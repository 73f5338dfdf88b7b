package com.arthenica.mobileffmpeg;

/**
 * Stand-in for mobile-ffmpeg's Config, written from the app's calls: holds the statistics
 * callback that FFmpeg.execute feeds while ffmpeg runs.
 */
public class Config {

    private static StatisticsCallback statisticsCallback;

    /**
     * Replaces the callback; it is called on the thread running FFmpeg.execute.
     */
    public static void enableStatisticsCallback(StatisticsCallback statisticsCallback) {
        Config.statisticsCallback = statisticsCallback;
    }

    static void statistics(Statistics statistics) {
        StatisticsCallback callback = statisticsCallback;
        if (callback != null) {
            callback.apply(statistics);
        }
    }
}
