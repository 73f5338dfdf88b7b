package com.applovin.mediation;

/**
 * Stand-in for AppLovin MAX's MaxAd, written from the app's calls (a type only: no ad ever
 * fills).
 */
public interface MaxAd {
}
