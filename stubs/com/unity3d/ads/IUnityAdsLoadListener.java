package com.unity3d.ads;

/**
 * Stand-in for Unity Ads' IUnityAdsLoadListener, written from the app's calls. Called on the main
 * thread.
 */
public interface IUnityAdsLoadListener {

    void onUnityAdsAdLoaded(String placementId);

    void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message);
}
