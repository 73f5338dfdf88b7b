package com.brirodor.videocompressor.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.brirodor.videocompressor.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * AdMob helper: one shared interstitial, loaded ahead and shown by the screens, and the banners
 * put into the screens' ad containers. The instance keeps the activity of its last caller.
 */
public class AdmobInterstitialClass {
    private static AdmobInterstitialClass admobInterstitialClass;
    private Activity activity;
    private InterstitialAd mInterstitialAd;

    private AdmobInterstitialClass(Activity activity) {
        this.activity = activity;
    }

    public static AdmobInterstitialClass getDefaultInstance(Activity activity) {
        if (admobInterstitialClass == null) {
            admobInterstitialClass = new AdmobInterstitialClass(activity);
        } else {
            admobInterstitialClass.activity = activity;
        }
        return admobInterstitialClass;
    }

    /**
     * Starts loading an interstitial unless one is already loaded. A failed load leaves none, so
     * the next show call returns false.
     */
    public void loadNewAd() {
        if (mInterstitialAd != null) {
            return;
        }
        InterstitialAd.load(activity, activity.getString(R.string.admob_interstitial_id),
                new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        mInterstitialAd = interstitialAd;
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        mInterstitialAd = null;
                    }
                });
    }

    /**
     * Shows the loaded interstitial over the given activity and loads the next one. Returns true
     * only when an ad was shown; with none loaded it returns false and shows nothing.
     */
    public boolean showInterstitialAd(Activity activity) {
        if (mInterstitialAd == null) {
            return false;
        }
        mInterstitialAd.show(activity);
        mInterstitialAd = null;
        this.activity = activity;
        loadNewAd();
        return true;
    }

    /**
     * Same as showInterstitialAd(Activity), over the activity of the last getDefaultInstance call.
     */
    public boolean showInterstitialAd() {
        return showInterstitialAd(activity);
    }

    /**
     * Puts a medium rectangle banner into the container. The extra view, if any, is the text shown
     * in its place; it is hidden once an ad has loaded.
     */
    public static AdView refreshAd(Context context, FrameLayout container, View extra) {
        AdView adView = addAdView(context, container, AdSize.MEDIUM_RECTANGLE);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (extra != null) {
                    extra.setVisibility(View.GONE);
                }
            }
        });
        adView.loadAd(new AdRequest.Builder().build());
        return adView;
    }

    /**
     * Puts a standard banner into the container and returns it, so the screen can pause and
     * destroy it.
     */
    public static AdView refreshAdSmall(Context context, FrameLayout container) {
        AdView adView = addAdView(context, container, AdSize.BANNER);
        adView.loadAd(new AdRequest.Builder().build());
        return adView;
    }

    /**
     * Puts an adaptive banner as wide as the screen into the container and returns it.
     */
    public static AdView loadBanner(Activity activity, FrameLayout container) {
        DisplayMetrics outMetrics = activity.getResources().getDisplayMetrics();
        // Pixels to dp, e.g. 1080 px at density 3.0 gives a 360 dp wide banner.
        int adWidth = (int) (outMetrics.widthPixels / outMetrics.density);
        AdView adView = addAdView(activity, container,
                AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth));
        adView.loadAd(new AdRequest.Builder().build());
        return adView;
    }

    public static boolean checkConnection(Context context) {
        return MyApp.checkConnection(context);
    }

    // The new ad view replaces whatever the container held. The size must be set before loadAd.
    private static AdView addAdView(Context context, FrameLayout container, AdSize adSize) {
        AdView adView = new AdView(context);
        adView.setAdUnitId(context.getString(R.string.admob_banner_id));
        adView.setAdSize(adSize);
        container.removeAllViews();
        container.addView(adView);
        return adView;
    }
}
