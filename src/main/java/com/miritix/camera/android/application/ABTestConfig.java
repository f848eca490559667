/*
 * Reads and writes this install's A/B group in a private preferences file reached through the
 * CameraApp instance. It is a lazy singleton that keeps no value in memory, so each call opens the
 * preferences again and a setTestValue is seen by the next isEnabled.
 */
package com.miritix.camera.android.application;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The A/B test group of this install, a one-character value set from the hidden test dialog and
 * kept across starts. Group "B" turns the tested variant on; any other value, or none, keeps A.
 */
public class ABTestConfig {
    private static final String PREFS = "pref_ab_test";
    private static final String KEY_VALUE = "ab_test_value";
    private static ABTestConfig instance;

    public static synchronized ABTestConfig getInstance() {
        if (instance == null) {
            instance = new ABTestConfig();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return CameraApp.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void setTestValue(String value) {
        // apply() writes to disk in the background, but the in-memory preferences already hold the
        // new value for the next read.
        prefs().edit().putString(KEY_VALUE, value).apply();
    }

    public boolean isEnabled() {
        // Case is ignored, so "b" also enables the variant. A missing key reads as the empty
        // string and gives false.
        return "B".equalsIgnoreCase(prefs().getString(KEY_VALUE, ""));
    }
}
