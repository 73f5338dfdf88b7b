package com.google.android.exoplayer2.source;

/**
 * Stand-in for ExoPlayer 2's MediaSource, written from the app's calls (a type only).
 */
public interface MediaSource {
}
