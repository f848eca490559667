/*
 * Both checks share one timestamp and one last view id, and every call records itself, so a tap
 * reported as fast still restarts the window.
 */
package com.miritix.camera.android.util;

/**
 * Drops repeated taps: a tap within {@link #MIN_INTERVAL} ms of the last one counts as fast.
 */
public class ClickUtil {
    public static final long MIN_INTERVAL = 300;
    private static long lastClickTime;
    private static int lastViewId;

    /** True when the same view was tapped less than MIN_INTERVAL ago. */
    public static boolean isFastClick(int viewId) {
        long now = System.currentTimeMillis();
        // View 5 tapped at 1000 and then at 1200 ms is fast; view 5 followed by view 6 at 1200 ms
        // is not, because the id changed.
        boolean fast = viewId == lastViewId && now - lastClickTime < MIN_INTERVAL;
        lastViewId = viewId;
        lastClickTime = now;
        return fast;
    }

    /** True when any tap came less than MIN_INTERVAL ago. */
    public static boolean isFastClick() {
        long now = System.currentTimeMillis();
        boolean fast = now - lastClickTime < MIN_INTERVAL;
        // Setting the id to 0 means the next per-view check for any non-zero id is never fast.
        lastViewId = 0;
        lastClickTime = now;
        return fast;
    }
}
