package com.google.android.exoplayer2.upstream;

/**
 * Stand-in for ExoPlayer 2's DefaultBandwidthMeter, written from the app's calls. Nothing is
 * loaded over a network, so there is nothing to measure.
 */
public class DefaultBandwidthMeter {
}
