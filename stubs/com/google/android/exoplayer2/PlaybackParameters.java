package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer 2's PlaybackParameters, written from the app's calls.
 */
public class PlaybackParameters {

    /**
     * 1 is normal speed, 2 twice as fast.
     */
    public final float speed;

    public PlaybackParameters(float speed) {
        this.speed = speed;
    }
}
