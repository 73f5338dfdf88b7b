package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer 2's LoadControl, written from the app's calls (a type only).
 */
public interface LoadControl {
}
