/*
 * Stores recommendation state in a private SharedPreferences file: the shown-records string and
 * the last shown time, along with checks for the minimum gap and the allowed hours.
 */
package com.miritix.camera.android.recommend;

import android.content.Context;
import android.content.SharedPreferences;

import com.miritix.camera.android.application.CameraApp;

/**
 * What the recommendation notifications remember: when the last one was shown, and which
 * materials were shown on which day ("day,pkg,day,pkg").
 */
public class RecommendPrefs {
    /** At least this long between two recommendations: eight hours. */
    public static final long SHOW_INTERVAL = 8L * 60 * 60 * 1000;
    /** Recommendations are shown from this hour (inclusive)… */
    public static final int FIRST_HOUR = 9;
    /** …to this hour (exclusive), never at night. */
    public static final int END_HOUR = 22;

    private static final String PREFS = "recommend_prefs";
    private static final String KEY_SHOWN_RECORDS = "shown_records";
    private static final String KEY_LAST_SHOWN = "last_shown_time";

    private static SharedPreferences prefs() {
        return CameraApp.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getShownRecords() {
        // Empty when nothing has been saved yet or after a reset.
        return prefs().getString(KEY_SHOWN_RECORDS, "");
    }

    public static void saveShownRecords(String records) {
        // apply writes in the background, so the call returns before the value reaches disk.
        prefs().edit().putString(KEY_SHOWN_RECORDS, records).apply();
    }

    public static void resetShownRecords() {
        saveShownRecords("");
    }

    public static void setLastShownTime(long time) {
        prefs().edit().putLong(KEY_LAST_SHOWN, time).apply();
    }

    public static boolean isIntervalPassed(long now) {
        // A missing time reads as 0, so the first check always passes; after a showing at 10:00,
        // 17:59 fails and 18:00 passes.
        return now - prefs().getLong(KEY_LAST_SHOWN, 0L) >= SHOW_INTERVAL;
    }

    public static boolean isHourAllowed(int hour) {
        // Example: hours 9 and 21 pass, while 8 and 22 fail.
        return hour >= FIRST_HOUR && hour < END_HOUR;
    }
}
