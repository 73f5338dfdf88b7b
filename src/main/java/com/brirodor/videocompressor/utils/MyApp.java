/*
 * Application subclass that sets up app-wide services at startup and holds state that screens
 * share. onCreate stores a static context, creates AppOpenManager and installs ExceptionHandler as
 * the default handler for uncaught exceptions. It also mirrors the child count of the Firebase
 * "users" node into ConstantUtil, registers a connectivity receiver, and starts Unity Ads for
 * non-premium users who are online. The remaining fields are flags and callbacks read and written
 * by other classes through the application object, such as the progress callback set by
 * DialogUtils and the interstitial flag set by the ad class. They live only as long as the
 * process.
 */
package com.brirodor.videocompressor.utils;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;
import android.support.multidex.MultiDex;

import com.brirodor.videocompressor.R;
import com.brirodor.videocompressor.model.MusicData;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.UnityAds;

public class MyApp extends Application {
    private OnClickCreation onClickCreation;
    private boolean isCreationView;
    private OnUpdateProgress onUpdateProgress;
    private boolean isBannerAds = false;
    /**
     * Holds 1 until setVersionCode is called.
     */
    private int versionCode = 1;
    private boolean isUpdateShown = false;
    AppOpenManager openAppAd;
    /**
     * Assigned in onCreate, so it is null in any code that runs before the application is created.
     */
    public static Context context;
    public static int deleteCount = 3;
    boolean openAppAdLoaded ;
    boolean openAppAdShown ;
    private MusicData musicData;
    private boolean isInterstialShown;
    private boolean isCurrentlyDisplayingInterstitial;
    private DatabaseReference mDatabase;


    public static Context getAppContext() {
        return context;
    }

    public boolean isInterstialShown() {
        return isInterstialShown;
    }

    public void setInterstialShown(boolean interstialShown) {
        isInterstialShown = interstialShown;
    }

    public OnClickCreation getOnClickCreation() {
        return onClickCreation;
    }

    public void setOnClickCreation(OnClickCreation onClickCreation) {
        this.onClickCreation = onClickCreation;
    }

    public boolean isCreationView() {
        return isCreationView;
    }

    public void setCreationView(boolean creationView) {
        isCreationView = creationView;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public boolean isUpdateShown() {
        return isUpdateShown;
    }

    public void setUpdateShown(boolean updateShown) {
        isUpdateShown = updateShown;
    }

    public boolean isBannerAds() {
        return isBannerAds;
    }

    public void setBannerAds(boolean bannerAds) {
        isBannerAds = bannerAds;
    }

    public void setMusicData(MusicData musicData) {
        this.musicData = musicData;
    }

    public MusicData getMusicData() {
        return musicData;
    }

    public OnUpdateProgress getOnUpdateProgress() {
        return onUpdateProgress;
    }

    public void setOnUpdateProgress(OnUpdateProgress onUpdateProgress) {
        this.onUpdateProgress = onUpdateProgress;
    }

    /**
     * Returns true when the active network has a cellular, Wi-Fi or Ethernet transport; other
     * transports give false. Any exception, including one from getSystemService, also gives false.
     */
    public static boolean checkConnection(Context context) {
        try {
            final ConnectivityManager connMgr = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connMgr != null) {
                // From API 29 the check uses NetworkCapabilities; older versions use
                // NetworkInfo.isConnected.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    final Network network = connMgr.getActiveNetwork();
                    final NetworkCapabilities capabilities = connMgr.getNetworkCapabilities(network);
                    // With no active network there are no capabilities, and the method falls
                    // through to false.
                    if (capabilities != null) {
                        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
                            return true;
                        else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI))
                            return true;
                        else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))
                            return true;
                    }
                } else {
                    try {
                        NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();
                        if (activeNetwork != null && activeNetwork.isConnected()) {
                            return true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        } catch (Exception ignored) {

        }

        return false;
    }

    public interface OnClickCreation {
        public void OnClick();
    }

    public interface OnUpdateProgress {

        public void updateProgress(Float progress);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing MultiDex here, before onCreate, loads the secondary dex files before any
        // class in them is needed.
        MultiDex.install(this);
    }


    @Override
    public void onCreate() {

        super.onCreate();

        // Set first, so anything created later in onCreate can already use getAppContext().
        context = getApplicationContext();
        try {
            // If the constructor throws, the error is swallowed and openAppAd stays null.
            openAppAd = new AppOpenManager(this, this);
        } catch (Exception e) {
        }

        // Initialize UncaughtExceptionHandler.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(getApplicationContext()));
        mDatabase = FirebaseDatabase.getInstance().getReference();
        // addValueEventListener fires once with the current data and again on every change under
        // "users".
        mDatabase.child("users").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                try {
                    // Counts only the direct children of "users".
                    long userCount = snapshot.getChildrenCount();
                    // A positive count is written on a new background thread. A zero count is
                    // written on the listener's own thread.
                    if (userCount > 0) {
                        new Thread(() -> {
                            ConstantUtil.setUserCount(getApplicationContext(), userCount);
                        }).start();
                    } else {
                        ConstantUtil.setUserCount(getApplicationContext(), userCount);
                    }
                } catch (Exception e) {
                    // Any failure while reading or writing the count records 0.
                    ConstantUtil.setUserCount(getApplicationContext(), 0);
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        });

        try {
            NetworkChangeReceiver networkChangeReceiver = new NetworkChangeReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // CONNECTIVITY_ACTION must be registered at runtime here because newer Android
            // versions do not deliver it to receivers declared in the manifest. The receiver stays
            // registered for the life of the process, and any registration error is swallowed.
            registerReceiver(networkChangeReceiver, intentFilter);
        } catch (Exception e) {
        }

        SharedPrefs sharedPrefs = new SharedPrefs(getApplicationContext());
        // The check uses AdmobInterstitialClass.checkConnection. If the user is offline or premium
        // at startup, Unity Ads is not initialized by this code for the rest of the process.
        if (AdmobInterstitialClass.checkConnection(this) && !sharedPrefs.getPremium()) {
            UnityAds.initialize(this, getString(R.string.unity_ads_id));
            loadUnityAd();
        }
    }


    /**
     * The process ON_RESUME hook that MyApp_LifecycleAdapter calls; it only logs the event.
     */
    public void onResume() {
        Log.d("MyApp", "onResume");
    }

    public void setOpenAppAdLoaded(boolean openAppAdLoaded) {
        this.openAppAdLoaded = openAppAdLoaded;
    }

    public void setOpenAppAdShown(boolean openAppAdShown) {
        this.openAppAdShown = openAppAdShown;
    }
    public boolean isCurrentlyDisplayingInterstitial() {
        return isCurrentlyDisplayingInterstitial;
    }

    public void setCurrentlyDisplayingInterstitial(boolean currentlyDisplayingInterstitial) {
        isCurrentlyDisplayingInterstitial = currentlyDisplayingInterstitial;
    }

    /**
     * Requests the "Interstitial_Android" placement. Both callbacks are empty, so success or
     * failure is not observed here.
     */
    public static void loadUnityAd() {
        UnityAds.load("Interstitial_Android", new IUnityAdsLoadListener() {
            @Override
            public void onUnityAdsAdLoaded(String placementId) {
            }

            @Override
            public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
            }
        });
    }
}
