package com.google.android.exoplayer2.upstream;

/**
 * Stand-in for ExoPlayer 2's DataSource, written from the app's calls: only its Factory type is
 * used.
 */
public interface DataSource {

    interface Factory {
    }
}
