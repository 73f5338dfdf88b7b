package com.safedk.android.utils;

import android.util.Log;

/**
 * Stand-in for SafeDK's Logger, written from the app's calls: the messages go to logcat.
 */
public class Logger {

    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
