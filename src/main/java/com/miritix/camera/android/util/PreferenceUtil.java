/*
 * Typed wrappers over the default shared preferences. Most calls reach the preferences through
 * CameraApp.getApplication(), so they need that application object to exist; the Context overload
 * of putBoolean works from any context instead. Writes use apply(), which updates memory at once
 * and writes to disk asynchronously.
 */
package com.miritix.camera.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.miritix.camera.android.application.CameraApp;

/**
 * The app's default shared preferences.
 */
public class PreferenceUtil {
    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static SharedPreferences prefs() {
        return prefs(CameraApp.getApplication());
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    /**
     * Uses the given context rather than the application object for the write.
     */
    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }
}
