package com.google.android.exoplayer2.trackselection;

/**
 * Stand-in for ExoPlayer 2's TrackSelector, written from the app's calls (a type only).
 */
public abstract class TrackSelector {
}
