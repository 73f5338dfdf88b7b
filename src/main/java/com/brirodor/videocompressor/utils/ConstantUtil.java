package com.brirodor.videocompressor.utils;

import android.content.Context;

/**
 * Stores values that come from the server.
 */
public class ConstantUtil {
    private static final String KEY_USER_COUNT = "user_count";

    /**
     * Keeps the number of users read from the database in the app's preferences.
     */
    public static void setUserCount(Context context, long count) {
        context.getSharedPreferences(SharedPrefs.PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putLong(KEY_USER_COUNT, count)
                .apply();
    }
}
