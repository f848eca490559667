/*
 * Static helpers for a stored expiry time in epoch milliseconds, plus one that opens a fixed page
 * through an ACTION_VIEW intent.
 */
package com.miritix.camera.android.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * The watch-video unlock timer of locked resources, and the app's Facebook page. A watched
 * reward video stores "now + timeOffset" as the resource's watch-video time; until then the
 * resource stays open.
 */
public class FacebookUtil {
    /** How long a watched video keeps a resource unlocked: one day. */
    public static final long timeOffset = 24L * 60 * 60 * 1000;
    /** How long a resource given a lock time stays locked. */
    public static final long LOCK_DURATION = timeOffset;
    public static final String PAGE_URL = "https://www.facebook.com/example.page";

    /**
     * True when the resource needs a (new) video: no unlock time stored, an unreadable one, or
     * one that has passed.
     */
    public static boolean isUnlockExpired(String watchVideoTime) {
        if (TextUtils.isEmpty(watchVideoTime)) {
            return true;
        }
        try {
            // The stored text is an absolute deadline in epoch milliseconds, with surrounding
            // spaces trimmed; the deadline's own millisecond still counts as unlocked.
            return System.currentTimeMillis() > Long.parseLong(watchVideoTime.trim());
        } catch (NumberFormatException e) {
            return true;
        }
    }

    public static void openFacebook(Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(PAGE_URL)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
