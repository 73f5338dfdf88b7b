package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK's LoadAdError, written from the app's calls: an ad did
 * not load (here, always for lack of one to serve).
 */
public class LoadAdError extends AdError {
}
