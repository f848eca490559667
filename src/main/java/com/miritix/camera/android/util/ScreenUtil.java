/*
 * Caches display metrics in static fields so screen size and dp/px conversion work without a
 * context; the values are whatever init read last, and screen and display sizes always hold the
 * same numbers.
 */
package com.miritix.camera.android.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen size in pixels and dp/px conversion. The sizes are read from the system at class load
 * and again from the app's resources when the Application starts.
 */
public class ScreenUtil {
    public static int screenWidth;
    public static int screenHeight;
    public static int displayWidth;
    public static int displayHeight;
    private static float density;

    static {
        // With a null context init falls back to the system resources, so the fields hold values
        // before the app ever calls init.
        init(null);
    }

    public static void init(Context context) {
        Resources resources = context != null ? context.getResources() : Resources.getSystem();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        screenWidth = displayWidth = metrics.widthPixels;
        screenHeight = displayHeight = metrics.heightPixels;
        density = metrics.density;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    /**
     * Reads the metrics live from the context, so it follows changes such as rotation that the
     * static fields only pick up when init runs again.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    public static int dpToPx(float dp) {
        // Rounds to the nearest pixel: at density 2.75, 10 dp gives 27.5, which rounds to 28.
        return Math.round(dp * density);
    }

    public static float pxToDp(int px) {
        return px / density;
    }
}
