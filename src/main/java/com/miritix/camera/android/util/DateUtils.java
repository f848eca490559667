/*
 * Formats the current day in the device's time zone as a compact key, using Locale.US so the
 * digits are ASCII whatever the locale.
 */
package com.miritix.camera.android.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    /** Today as yyyyMMdd, e.g. 20241231, so that later days compare as larger numbers. */
    public static String getDateKey() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }
}
