package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK's AdError, written from the app's calls (a type only).
 */
public class AdError {
}
