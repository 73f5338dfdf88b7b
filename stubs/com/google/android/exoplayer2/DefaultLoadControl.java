package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer 2's DefaultLoadControl, written from the app's calls. The stand-in player
 * buffers nothing.
 */
public class DefaultLoadControl implements LoadControl {
}
