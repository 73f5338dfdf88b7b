package com.google.android.gms.ads.initialization;

/**
 * Stand-in for the Google Mobile Ads SDK's InitializationStatus, written from the app's calls (a
 * type only: there are no mediation adapters to report on).
 */
public interface InitializationStatus {
}
