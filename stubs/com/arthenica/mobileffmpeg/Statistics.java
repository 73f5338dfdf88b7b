package com.arthenica.mobileffmpeg;

/**
 * Stand-in for mobile-ffmpeg's Statistics, written from the app's calls: one progress report of
 * a running ffmpeg.
 */
public class Statistics {

    private final int time;

    Statistics(int time) {
        this.time = time;
    }

    /**
     * Output time reached so far, in milliseconds.
     */
    public int getTime() {
        return time;
    }
}
