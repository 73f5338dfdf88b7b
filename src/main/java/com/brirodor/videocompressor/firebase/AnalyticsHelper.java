package com.brirodor.videocompressor.firebase;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Logs screen views and taps. The events go to the log under the "Analytics" tag; no data leaves
 * the device.
 */
public class AnalyticsHelper {
    private static final String TAG = "Analytics";
    private static AnalyticsHelper analyticsHelper;

    private AnalyticsHelper() {
    }

    public static AnalyticsHelper getAnalyticsHelper(Context context) {
        if (analyticsHelper == null) {
            analyticsHelper = new AnalyticsHelper();
        }
        return analyticsHelper;
    }

    public void logScreenEvent(String screenName, Activity activity) {
        Log.d(TAG, "screen_view: " + screenName + " (" + activity.getClass().getSimpleName() + ")");
    }

    public void logTapEvent(String event) {
        Log.d(TAG, "tap: " + event);
    }
}
