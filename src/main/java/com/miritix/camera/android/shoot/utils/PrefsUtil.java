/*
 * Static shortcuts to SharedPreferences for ints, booleans, strings and mixed values. Every read
 * goes straight to the preferences file. Every write goes through apply, which updates memory at
 * once and saves in the background. Boolean and string access without a Context, and putBoolean
 * with a Context, go through PreferenceUtil; the rest reach the file through getPrefs.
 */
package com.miritix.camera.android.shoot.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.util.PreferenceUtil;

/**
 * Camera and app settings. Every overload reads and writes the app's default preferences file,
 * the one util.PreferenceUtil uses; the ones without a Context use the Application.
 */
public class PrefsUtil {

    /**
     * The application context is used so that a preferences lookup never holds on to an Activity
     * passed in.
     */
    public static SharedPreferences getPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static int getInt(Context context, String key, int defValue) {
        return getPrefs(context).getInt(key, defValue);
    }

    public static int getInt(Context context, String key) {
        // A key never written reads as 0.
        return getInt(context, key, 0);
    }

    public static int getInt(String key, int defValue) {
        return getInt(CameraApp.getApplication(), key, defValue);
    }

    public static int getInt(String key) {
        return getInt(CameraApp.getApplication(), key, 0);
    }

    public static void putInt(Context context, String key, int value) {
        getPrefs(context).edit().putInt(key, value).apply();
    }

    public static void putInt(String key, int value) {
        putInt(CameraApp.getApplication(), key, value);
    }

    public static boolean getBoolean(Context context, String key) {
        // A key never written reads as false.
        return getPrefs(context).getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return PreferenceUtil.getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        PreferenceUtil.putBoolean(context, key, value);
    }

    public static void putBoolean(String key, boolean value) {
        PreferenceUtil.putBoolean(key, value);
    }

    public static String getString(String key, String defValue) {
        return PreferenceUtil.getString(key, defValue);
    }

    public static void putString(String key, String value) {
        PreferenceUtil.putString(key, value);
    }

    /**
     * Stores a Boolean, Integer, Long, Float or String under its own type; anything else as its
     * string form.
     */
    public static void putValue(Context context, String key, Object value) {
        // All branches share one editor, so exactly one entry is written per call.
        SharedPreferences.Editor editor = getPrefs(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Double, any other object and null land here: a Double 2.5 is stored as the string
            // "2.5", and null as the string "null".
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }
}
