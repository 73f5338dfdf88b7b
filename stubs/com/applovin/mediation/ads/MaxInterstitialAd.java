package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

/**
 * Stand-in for AppLovin MAX's MaxInterstitialAd, written from the app's calls. No ad ever fills:
 * each load reports a failure to the listener on the main thread, isReady() stays false and a
 * show reports a display failure.
 */
public class MaxInterstitialAd {

    /**
     * The code MAX gives a load that found no ad to serve.
     */
    private static final int NO_FILL = 204;

    /**
     * The code given here to a show with no loaded ad.
     */
    private static final int NOT_READY = -1;

    private final String adUnitId;
    private final Handler main = new Handler(Looper.getMainLooper());
    private MaxAdListener listener;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        main.post(() -> {
            if (listener != null) {
                listener.onAdLoadFailed(adUnitId, error(NO_FILL, "No Fill"));
            }
        });
    }

    public boolean isReady() {
        return false;
    }

    public void showAd() {
        main.post(() -> {
            if (listener != null) {
                listener.onAdDisplayFailed(null, error(NOT_READY, "Ad is not ready"));
            }
        });
    }

    private static MaxError error(int code, String message) {
        return new MaxError() {
            @Override
            public int getCode() {
                return code;
            }

            @Override
            public String getMessage() {
                return message;
            }
        };
    }
}
