package com.google.android.exoplayer2.trackselection;

/**
 * Stand-in for ExoPlayer 2's DefaultTrackSelector, written from the app's calls. The stand-in
 * player has no tracks to select.
 */
public class DefaultTrackSelector extends TrackSelector {
}
