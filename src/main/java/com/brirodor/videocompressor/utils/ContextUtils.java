package com.brirodor.videocompressor.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Applies the app's chosen language to a context. localName holds the language code; while it is
 * null or empty the system language applies.
 */
public class ContextUtils {
    public static String localName;

    public static Context updateLocale(Context base, String localeName) {
        if (TextUtils.isEmpty(localeName)) {
            return base;
        }
        Locale locale = new Locale(localeName);
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(locale);
        return base.createConfigurationContext(configuration);
    }
}
