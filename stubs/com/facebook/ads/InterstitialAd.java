package com.facebook.ads;

/**
 * Stand-in for Facebook Audience Network's InterstitialAd, written from the app's calls: the app
 * only holds a field of this type, which nothing assigns.
 */
public class InterstitialAd implements Ad {
}
