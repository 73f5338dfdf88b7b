/*
 * Loads and shows an AdMob app-open ad, driven by activity callbacks and process lifecycle events.
 * The activity callbacks keep currentActivity and lastActivity up to date. Process ON_RESUME shows
 * a loaded ad unless an ad's own activity is in front. ON_PAUSE sets the app's
 * isCurrentlyDisplayingInterstitial flag according to whether the process is still in the
 * foreground. The load callback and the show path share appOpenAd and adAvailable: a successful
 * load sets both, and a dismissal or a failed show clears both and starts another load.
 */
package com.brirodor.videocompressor.utils

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner

import com.brirodor.videocompressor.R
import com.brirodor.videocompressor.activity.MainActivity
import com.brirodor.videocompressor.activity.SplashActivity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils
import com.safedk.android.utils.Logger

/**
 * Construction registers this object for activity callbacks on myApp and for process lifecycle
 * events, then starts the first load.
 */
class AppOpenManager(private val context: Context, val myApp: MyApp) : LifecycleObserver,
    Application.ActivityLifecycleCallbacks {

    /**
     * Set on start, resume and pause; it is the activity passed to show(), so showing needs it to
     * be non-null.
     */
    private var currentActivity: Activity? = null
    private var loadCallback: AppOpenAd.AppOpenAdLoadCallback? = null
    private var appOpenAd: AppOpenAd? = null
    /**
     * Set on pause and stop, and read when an ad is dismissed to decide whether to go on to
     * MainActivity.
     */
    private var lastActivity: Activity? = null
    /**
     * True only between a successful load and a dismissal or failed show, and while true appOpenAd
     * holds the loaded ad.
     */
    private var adAvailable = false

    /**
     * Each read builds a new AdRequest.
     */
    private val adRequest: AdRequest
        get() = AdRequest.Builder().build()

    fun isAdAvailable() = adAvailable

    fun setAdAvailable(isAdAvailable: Boolean) {
        adAvailable = isAdAvailable
    }

    init {
        myApp.registerActivityLifecycleCallbacks(this)
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        if (!isAdAvailable())
            fetchAd()
    }

    /**
     * Returns at once if an ad is already held, so a second load isn't requested on top of it.
     */
    fun fetchAd() {
        val myRunnable = Runnable {
            if (isAdAvailable())
                return@Runnable

            loadCallback = object : AppOpenAd.AppOpenAdLoadCallback() {
                override fun onAdLoaded(ad: AppOpenAd) {
                    Log.d("OpenAppAd", "Loaded")
                    myApp.setOpenAppAdLoaded(true)
                    appOpenAd = ad
                    setAdAvailable(true)
                    // If the splash screen is current when the load finishes, it tries to show at
                    // once; on other screens the ad waits for the next ON_RESUME.
                    currentActivity?.let {
                        if (it is SplashActivity)
                            showAdIfAvailable()
                    }
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    Log.d("OpenAppAd", "Failed Loading...")
                    // appOpenAd is left as it was, and nothing here retries the load.
                    setAdAvailable(false)
                }
            }
            val request = adRequest
            // Without a connection no request is made and adAvailable stays false. In this class a
            // new load happens only at construction or after a dismissal or a failed show.
            if (MyApp.checkConnection(context))
                AppOpenAd.load(
                    myApp,
                    myApp.getString(R.string.admob_app_open_ads),
                    request,
                    AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                    loadCallback!!
                )
        }
        // run() executes the runnable on the calling thread rather than on a new one, so the load
        // request is issued before fetchAd returns.
        Thread(myRunnable).run()
    }

    /**
     * Does nothing unless an ad is held, and expects appOpenAd and currentActivity to be non-null
     * then, since both are dereferenced with !!.
     */
    fun showAdIfAvailable() {
        if (isAdAvailable()) {
            val fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    Log.d("OpenAppAd", "Ad Dismissed")
                    appOpenAd = null
                    setAdAvailable(false)
                    Log.d("OpenAppAd", isAdAvailable().toString())
                    Log.d("OpenAppAd", if (appOpenAd == null) "null" else "not null")
                    // Starts the next load straight away, so a later ON_RESUME can have an ad
                    // ready.
                    fetchAd()
                    lastActivity?.let { Log.d("OpenAppAd", lastActivity!!.localClassName) }
                    // When the screen left for the ad was the splash screen, the app continues to
                    // MainActivity; FLAG_ACTIVITY_NEW_TASK is needed because the start goes
                    // through the application context rather than an activity.
                    if (lastActivity != null && lastActivity is SplashActivity) {
                        startActivityTracked(myApp, Intent(myApp, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                    }
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    // A loaded ad shows once: drop it and load another, as after a dismissal.
                    appOpenAd = null
                    setAdAvailable(false)
                    fetchAd()
                }

                override fun onAdShowedFullScreenContent() {
                    myApp.setOpenAppAdShown(true)
                }

                /** Starts the activity through SafeDK's brand safety tracking. */
                fun startActivityTracked(app: MyApp, intent: Intent?) {
                    Logger.d("SafeDK-Special|SafeDK: Call> Lcom/brirodor/videocompressor/utils/MyApp;->startActivity(Landroid/content/Intent;)V")
                    if (intent == null)
                        return
                    BrandSafetyUtils.detectAdClick(intent, "com.google.ads")
                    app.startActivity(intent)
                }
            }

            // The callback is attached before show() so that dismissal and failure events reach
            // it.
            appOpenAd!!.fullScreenContentCallback = fullScreenContentCallback
            // If the interstitial flag is set or there is no connection, nothing is shown, but
            // adAvailable stays true, so the next ON_RESUME tries again.
            if (myApp.isCurrentlyDisplayingInterstitial.not() && MyApp.checkConnection(context))
                appOpenAd!!.show(currentActivity!!)
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

    }

    override fun onActivityStarted(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityStopped(activity: Activity) {
        // A stop also records the activity, so lastActivity follows whichever activity most
        // recently left the screen.
        lastActivity = activity
    }

    override fun onActivityPaused(activity: Activity) {
        currentActivity = activity
        lastActivity = activity
    }

    override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Clears only the references to this activity, so neither is left pointing at it after its
        // own onDestroy, and a live activity stays current.
        if (currentActivity === activity)
            currentActivity = null
        if (lastActivity === activity)
            lastActivity = null
    }

    companion object {
        private var isAdAvailable = false
    }

    /** LifecycleObserver methods  */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        try {
            // With no current activity the !! here throws and the empty catch ends the call, so no
            // ad is shown.
            Log.d("onResume: ", currentActivity!!.localClassName)
            if (currentActivity != null) {
                // Returns while a full-screen ad activity is in front, so an app-open ad is not
                // stacked on top of another ad.
                if (currentActivity!!.localClassName.contentEquals("com.google.android.gms.ads.AdActivity"))
                    return
                if (currentActivity!!.localClassName.contentEquals("com.applovin.adview.AppLovinFullscreenActivity"))
                    return
                if (isAdAvailable())
                    showAdIfAvailable()
            }

        } catch (e: Exception) {
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {

        try {
            val myRunnable = Runnable {
                var found = false
                val manager =
                    context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                // If this list is null, the loop below throws, and the catch treats the app as not
                // in the foreground.
                val tasks = manager.runningAppProcesses
                val packageName = context.packageName
                // Checks whether this process is still in the foreground after the pause
                try {
                    for (appProcess in tasks) {
                        // If this package is still foreground after ON_PAUSE, something like a
                        // permission dialog caused the pause, so the flag stays set and the app
                        // open ad is held back.
                        if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName == packageName) {
                            found = true
                            break
                        }
                    }
                } catch (e: Exception) {
                    found = false
                }

                // When the process really went to the background, clearing the flag lets the next
                // ON_RESUME show the app-open ad.
                if (!found) {
                    Log.d("OpenAppAd", "Allowed to Show")
                    (context.applicationContext as MyApp).isCurrentlyDisplayingInterstitial = false
                } else {
                    (context.applicationContext as MyApp).isCurrentlyDisplayingInterstitial = true
                    Log.d("OpenAppAd", "Not allowed to show (Special case Mic/permission only!)")
                }
            }
            // run() executes the check on the calling thread, as in fetchAd(), so the flag is
            // written before onPause returns and ON_RESUME reads the new value.
            Thread(myRunnable).run()
        } catch (e: Exception) {
        }
    }

}
