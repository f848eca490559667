/*
 * Static helpers: a back-press gate that shares one timestamp across all activities, and a
 * null-tolerant check for a finishing or destroyed activity.
 */
package com.miritix.camera.android.util;

import android.app.Activity;
import android.widget.Toast;

import com.sq.magic.camera.R;

/**
 * Activity state checks and the press-back-twice-to-leave rule of the home screen.
 */
public class ActivityUtil {
    /** Two back presses within this window leave the app. */
    public static final long EXIT_INTERVAL = 2000;
    /**
     * Shared by every caller; it is set back to 0 after a confirmed exit, so the next press starts
     * over.
     */
    private static long lastExitPress;

    /**
     * The first back press shows a hint and returns true (the caller stays); a second press
     * within {@link #EXIT_INTERVAL} returns false so that the caller leaves.
     */
    public static boolean interceptExit(Activity activity) {
        long now = System.currentTimeMillis();
        // For presses at 10000 and 11500 ms, the first stores 10000 and returns true, and the
        // second, 1500 ms later, resets the time and returns false; a press exactly 2000 ms later
        // also exits.
        if (now - lastExitPress > EXIT_INTERVAL) {
            lastExitPress = now;
            Toast.makeText(activity, R.string.press_again_to_exit, Toast.LENGTH_SHORT).show();
            return true;
        }
        lastExitPress = 0;
        return false;
    }

    public static boolean isActivityFinishing(Activity activity) {
        // A null activity counts as finishing, so callers can skip UI work with a single check.
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}
