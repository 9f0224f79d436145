/*
 * Wraps the app's default SharedPreferences behind static getters and setters. Every call goes
 * through getPreferences, which also records the application context for getAppContext. Reads fall
 * back to defaults when a key is unset: null for strings, "1" for language, and true for the three
 * notification switches.
 */
package com.garmeria.mananews.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.preference.PreferenceManager;

/**
 * The app's default SharedPreferences, under the keys of pref_main_page.
 */
public class PrefUtil {

    private static Context appContext;

    public static SharedPreferences getPreferences(Context context) {
        // Kept for the static callers of ApiClient, which have no context of their own.
        appContext = context.getApplicationContext();
        return PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    /**
     * Returns null until getPreferences has run at least once, because only that method assigns
     * the field.
     */
    public static Context getAppContext() {
        return appContext;
    }

    public static boolean contains(Context context, String key) {
        return getPreferences(context).contains(key);
    }

    public static String getString(Context context, String key) {
        return getPreferences(context).getString(key, null);
    }

    public static void putString(Context context, String key, String value) {
        // apply updates the in-memory preferences at once and writes to disk asynchronously, so
        // readers see the value immediately.
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static void put(Context context, String key, String value) {
        putString(context, key, value);
    }

    // "1": Persian, "2": English
    public static String getLanguage(Context context) {
        return getPreferences(context).getString("language", "1");
    }

    public static boolean isNotificationEnabled(Context context) {
        return getPreferences(context).getBoolean("notification", true);
    }

    public static boolean isVibrateEnabled(Context context) {
        return getPreferences(context).getBoolean("vibrate", true);
    }

    public static boolean isSoundEnabled(Context context) {
        return getPreferences(context).getBoolean("sound", true);
    }
}
