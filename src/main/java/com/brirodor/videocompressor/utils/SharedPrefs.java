package com.brirodor.videocompressor.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's saved settings. Premium is false unless the preferences hold it; nothing in the app
 * stores it (billing never completes a purchase).
 */
public class SharedPrefs {
    static final String PREFS_NAME = "video_compressor_prefs";
    private static final String KEY_PREMIUM = "premium";
    private final SharedPreferences sharedPreferences;

    public SharedPrefs(Context context) {
        sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean getPremium() {
        return sharedPreferences.getBoolean(KEY_PREMIUM, false);
    }
}
