package com.safedk.android.analytics.brandsafety;

import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for SafeDK's BrandSafetyUtils, written from the app's calls: the click is logged to
 * logcat instead of being sent to SafeDK.
 */
public class BrandSafetyUtils {

    public static void detectAdClick(Intent intent, String sdkPackageName) {
        Log.d("SafeDK", "Ad click from " + sdkPackageName + ": " + intent);
    }
}
