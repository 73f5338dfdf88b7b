/*
 * Shows a tabbed screen backed by a ViewPager, titled "My Videos" or "My Audios" from an integer
 * intent extra that is also handed to the tab adapter. Each tab selection is forwarded to one
 * static listener that other code registers through a static setter. A banner ad, sized to the
 * screen width in density-independent units, is loaded into a container. Both the back image and
 * the system back action start MainActivity in a fresh task and finish this one.
 */
package com.brirodor.videocompressor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.brirodor.videocompressor.R;
import com.brirodor.videocompressor.adapter.TabsCreationAdapter;
import com.brirodor.videocompressor.firebase.AnalyticsHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.tabs.TabLayout;

public class MyVideoCreationActivity extends AppCompatActivity {
    public TabsCreationAdapter tabsAdapter;
    /**
     * Static, so it is shared by every instance of this activity and keeps the last value passed
     * to setmOnTabListener; it is null until that setter is called.
     */
    public static OnTabListener mOnTabListener;
    private TextView txtName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_video_creation);
        AnalyticsHelper.getAnalyticsHelper(this).logScreenEvent("My_Creation_screen", this);
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TabLayout tabLayout = findViewById(R.id.tabs);
        final ViewPager viewPager = findViewById(R.id.viewpager);
        // A missing extra defaults to 0, which selects the video title; any other value, such as 1
        // or -1, selects the audio title.
        int check = getIntent().getIntExtra("chekc", 0);
        txtName = findViewById(R.id.txtName);
        if (check == 0) {
            txtName.setText("My Videos");
        } else {
            txtName.setText("My Audios");

        }
        // The same check value drives both the title and the adapter, so the two follow one input.
        tabsAdapter = new TabsCreationAdapter(getSupportFragmentManager(), check);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The listener is only set from outside, so without this check a tab selection
                // before registration would throw a NullPointerException.
                if (mOnTabListener != null) {
                    mOnTabListener.ontablistener(tab);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        viewPager.setAdapter(tabsAdapter);
        // The adapter is attached first so the tab layout can build its tabs from the adapter's
        // pages.
        tabLayout.setupWithViewPager(viewPager);
        loadBanner();

    }

    private void loadBanner() {
        FrameLayout adContainerView = findViewById(R.id.bannerContainer);
        // The completion callback does nothing, and the ad is requested right away without waiting
        // for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        AdView adView = new AdView(this);
        String adUnitId = getString(R.string.admob_banner_id);
        adView.setAdUnitId(adUnitId);
        adContainerView.addView(adView);
        // Initiate a generic request to load it with an ad.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
        // The size is set before loadAd, which the ad view needs in order to load.
        adView.setAdSize(getAdSize());
        // Load the adaptive ad request.
        adView.loadAd(adRequest);

    }
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Turns pixels into density-independent units, e.g. 1080 px at density 2.75 gives 392.7,
        // truncated to 392.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Replaces any earlier listener; passing null turns off tab forwarding.
     */
    public static void setmOnTabListener(OnTabListener listener) {
        mOnTabListener = listener;
    }

    public interface OnTabListener {
        void ontablistener(TabLayout.Tab tab);

    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(MyVideoCreationActivity.this, MainActivity.class);
        // Clearing the task removes every earlier activity, so MainActivity becomes the only one
        // on the stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
