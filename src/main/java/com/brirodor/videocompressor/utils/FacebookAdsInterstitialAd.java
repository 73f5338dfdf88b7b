/*
 * Loads and shows one interstitial ad through an AppLovin MAX MaxInterstitialAd. The class also
 * implements the Facebook InterstitialAdListener, but those callbacks only log. Callers get the
 * instance from getDefaultInstance, call mLaodFacebookIntersitional to create the ad and start
 * loading it, and later call showFbinterstistial with a loading view, a black view and a close
 * callback. The ad, the views, the callback and the retry counter are static, so every instance
 * shares them. The close callback runs at once when no ad is shown, or later when a shown ad is
 * hidden. MyApp's interstitial-shown flag is set while an ad is on screen.
 */
package com.brirodor.videocompressor.utils;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.brirodor.videocompressor.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.util.concurrent.TimeUnit;

public class FacebookAdsInterstitialAd implements InterstitialAdListener {
    private static FacebookAdsInterstitialAd facebookAdsInterstitialAd;
    private Activity context;
    private static InterstitialAd ad;
    private String fbInterstitialAD_id;
    private static OnFacebookAdsShown onFacebookAdsShown;
    private static View viewLoadingAds;
    private static View viewBlack;
    private static SharedPrefs sharedPrefs;
    private static MaxInterstitialAd interstitialAd;
    /**
     * Counts consecutive load failures to set the retry delay. A successful load resets it to 0.
     */
    private static int retryAttempt;

    public interface OnFacebookAdsShown {

        public void onAdsClosed();
    }

    private FacebookAdsInterstitialAd(Activity context) {
        this.context = context;
    }

    /**
     * Builds a fresh SharedPrefs on each call. A new instance bound to the given activity replaces
     * the old one whenever the static Facebook ad field is null, and this class never assigns that
     * field. The static state still carries over between instances.
     */
    public static FacebookAdsInterstitialAd getDefaultInstance(Activity context) {
        sharedPrefs = new SharedPrefs(context);
        if (facebookAdsInterstitialAd == null || ad == null) {
            facebookAdsInterstitialAd = new FacebookAdsInterstitialAd(context);
        }
        return facebookAdsInterstitialAd;
    }

    /**
     * Returns true only when an ad is actually shown. Premium users and an ad that is missing or
     * not ready get the close callback right away and false.
     */
    public boolean showFbinterstistial(View loadingView, View blackView, OnFacebookAdsShown onFacebookAdsShown) {
        setOnAdsShowClosed(onFacebookAdsShown);
        viewLoadingAds = loadingView;
        viewBlack = blackView;
        if (sharedPrefs.getPremium()) {
            onAdsClosedClick();
            return false;
        }
        if (interstitialAd != null && interstitialAd.isReady()) {
            // The loading view covers the screen while the ad opens. onAdDisplayed swaps it for
            // the black view 700 ms later.
            showLoadingAds();
            interstitialAd.showAd();
            if (context != null)
                ((MyApp) context.getApplicationContext()).setInterstialShown(true);

            return true;
        } else {
            onAdsClosedClick();
            return false;
        }
    }

    private void showLoadingAds() {
        if (viewLoadingAds != null)
            viewLoadingAds.setVisibility(View.VISIBLE);

        if (viewBlack != null)
            viewBlack.setVisibility(View.GONE);
    }

    private void showBlankView() {
        if (viewBlack != null)
            viewBlack.setVisibility(View.VISIBLE);

        if (viewLoadingAds != null)
            viewLoadingAds.setVisibility(View.GONE);
    }

    private void hideAllViews() {
        if (viewBlack != null)
            viewBlack.setVisibility(View.GONE);

        if (viewLoadingAds != null)
            viewLoadingAds.setVisibility(View.GONE);
    }


    /**
     * For premium users this returns before creating an ad, so interstitialAd keeps whatever value
     * it already had. Otherwise a new ad object replaces any earlier one and starts loading.
     */
    public void mLaodFacebookIntersitional() {
        if (sharedPrefs.getPremium())
            return;
        interstitialAd = new MaxInterstitialAd(context.getString(R.string.appLivin_Interstitial), context);

        final MaxAdListener adListener = new MaxAdListener() {
            @Override
            public void onAdLoaded(final MaxAd ad) {

                retryAttempt = 0;

            }

            @Override
            public void onAdLoadFailed(final String adUnitId, final MaxError error) {
                // Retry with exponential backoff, capped at 64 seconds
                retryAttempt++;
                // The delay is 2 raised to min(6, attempts) seconds, so the first failure waits 2
                // s, the third 8 s, and the sixth and every later failure wait 64 s. Retries
                // continue without limit.
                long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt)));
                new Handler().postDelayed(() -> interstitialAd.loadAd(), delayMillis);
            }

            @Override
            public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
                // Starts a reload and clears the shown flag. The close callback is not called on
                // this path.
                interstitialAd.loadAd();
                if (context != null)
                    ((MyApp) context.getApplicationContext()).setInterstialShown(false);
            }

            @Override
            public void onAdDisplayed(final MaxAd ad) {

                // 700 ms after the ad appears, the black view replaces the loading view behind it.
                new Handler().postDelayed(() -> showBlankView(), 700);
            }

            @Override
            public void onAdClicked(final MaxAd ad) {}

            @Override
            public void onAdHidden(final MaxAd ad) {
                // Reloads straight away so the next show call finds a ready ad, then clears the
                // shown flag and runs the close callback.
                interstitialAd.loadAd();
                if (context != null)
                    ((MyApp) context.getApplicationContext()).setInterstialShown(false);

                onAdsClosedClick();
            }
        };
        interstitialAd.setListener(adListener);
        interstitialAd.loadAd();
    }

    /**
     * The callback runs first and the views are hidden one second later. With no callback
     * registered, the views keep their current visibility.
     */
    private void onAdsClosedClick() {
        if (getOnAdsShowClosed() != null) {
            Log.d("TAG", "onAdsClosedClick: ");
            getOnAdsShowClosed().onAdsClosed();
            new Handler().postDelayed(()->{
                hideAllViews();
            },1000);
        }
    }

    public OnFacebookAdsShown getOnAdsShowClosed() {
        return onFacebookAdsShown;
    }

    public void setOnAdsShowClosed(OnFacebookAdsShown onFacebookAdsShown) {
        this.onFacebookAdsShown = onFacebookAdsShown;
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
        Log.d("FACEBOOK_ADS", "mLaodThemeIntersitional");
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {

    }

    @Override
    public void onError(Ad ad, AdError adError) {

    }

    @Override
    public void onAdLoaded(Ad ad) {
        Log.d("FACEBOOK_ADS", "onAdLoaded");
    }

    @Override
    public void onAdClicked(Ad ad) {
        Log.d("FACEBOOK_ADS", "onAdClicked");

    }

    @Override
    public void onLoggingImpression(Ad ad) {
        Log.d("FACEBOOK_ADS", "onLoggingImpression");

    }
}
