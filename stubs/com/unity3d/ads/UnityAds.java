package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Unity Ads' UnityAds, written from the app's calls. Initialization needs Unity's
 * servers, which are not here, so it never completes: isInitialized() stays false, every load
 * reports a failure and every show a show failure, on the main thread.
 */
public class UnityAds {

    public enum UnityAdsLoadError {
        INITIALIZE_FAILED
    }

    public enum UnityAdsShowError {
        NOT_INITIALIZED
    }

    /**
     * No show completes here, so no state is ever handed out.
     */
    public enum UnityAdsShowCompletionState {
    }

    private static final Handler main = new Handler(Looper.getMainLooper());

    public static void initialize(Context context, String gameId) {
    }

    public static boolean isInitialized() {
        return false;
    }

    public static void load(String placementId, IUnityAdsLoadListener listener) {
        main.post(() -> listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.INITIALIZE_FAILED,
                "Unity Ads is not initialized"));
    }

    public static void show(Activity activity, String placementId, IUnityAdsShowListener showListener) {
        main.post(() -> showListener.onUnityAdsShowFailure(placementId, UnityAdsShowError.NOT_INITIALIZED,
                "Unity Ads is not initialized"));
    }
}
