/*
 * Shows a full-screen splash that logs a screen event, preloads AdMob and Facebook interstitials
 * for non-premium users, and reveals a start button after a delay. Tapping start opens the main
 * screen. When the launch intent carries i set to true, it opens the notification view instead and
 * forwards the t, d and l extras.
 */
package com.brirodor.videocompressor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.brirodor.videocompressor.R;
import com.brirodor.videocompressor.firebase.AnalyticsHelper;
import com.brirodor.videocompressor.utils.AdmobInterstitialClass;
import com.brirodor.videocompressor.utils.ContextUtils;
import com.brirodor.videocompressor.utils.FacebookAdsInterstitialAd;
import com.brirodor.videocompressor.utils.SharedPrefs;

public class SplashActivity extends AppCompatActivity {

    /**
     * First delay. The inner 3000 ms delay starts after it, so the button appears 8 s after
     * onCreate.
     */
    private static final long SPLASH_DISPLAY_LENGTH = 5000;
    private SharedPrefs sharedPrefs;
    private Button btnStart;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both calls must come before setContentView for the title removal and the fullscreen flag
        // to take effect.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        AnalyticsHelper.getAnalyticsHelper(SplashActivity.this).logScreenEvent("Splash_screen",SplashActivity.this);
        btnStart = findViewById(R.id.btnStart);
        new Handler().postDelayed(() -> {
            new Handler().postDelayed(() -> {
                btnStart.setVisibility(View.VISIBLE);
            }, 3000);

        }, SPLASH_DISPLAY_LENGTH);
        sharedPrefs = new SharedPrefs(SplashActivity.this);
        // Premium users skip ad preloading.
        if (!sharedPrefs.getPremium()) {
            AdmobInterstitialClass.getDefaultInstance(SplashActivity.this).loadNewAd();
            FacebookAdsInterstitialAd.getDefaultInstance(SplashActivity.this).mLaodFacebookIntersitional();
        }
    }

    public void onclickStart(View view) {
        launchActiviy();
    }

    private void launchActiviy() {
        Intent i = new Intent(SplashActivity.this, MainActivity.class);
        String s = null;
        if (getIntent() != null) {
            s = getIntent().getStringExtra("i");
        }
        // parseBoolean is true only for "true" in any letter case; null or any other text keeps
        // MainActivity as the target.
        if (getIntent() != null && s != null && Boolean.parseBoolean(s)) {
            try {
                i = new Intent(SplashActivity.this, NotificationViewActivity.class);
                i.putExtra("t", getIntent().getStringExtra("t"));
                i.putExtra("d", getIntent().getStringExtra("d"));
                i.putExtra("l", getIntent().getStringExtra("l"));
            } catch (Exception e) {
                i = new Intent(SplashActivity.this, MainActivity.class);
            }

        }
        // Finishing removes the splash, so back does not return to it.
        startActivity(i);
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Applies the locale in ContextUtils.localName before resources load, the same way as the
        // other activities.
        super.attachBaseContext(ContextUtils.updateLocale(newBase, ContextUtils.localName));
    }
}
