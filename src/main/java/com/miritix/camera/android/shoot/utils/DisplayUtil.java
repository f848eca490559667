/*
 * Two static helpers for the camera page: one sets a tinted copy of a drawable resource on an
 * ImageView, the other turns a recording length in milliseconds into minutes-and-seconds text.
 */
package com.miritix.camera.android.shoot.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.widget.ImageView;

import java.util.Locale;

/**
 * Icon tinting and the recording time text of the camera page.
 */
public class DisplayUtil {

    /**
     * Shows drawableRes in the view, tinted with colorRes (a colour or a colour state list).
     */
    public static void tintImage(int drawableRes, int colorRes, ImageView imageView, Context context) {
        // A missing view or context, or a resource that yields no drawable, leaves the view as it
        // was.
        if (imageView == null || context == null) {
            return;
        }
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes);
        if (drawable == null) {
            return;
        }
        // mutate gives this drawable its own state, so the tint does not spread to other drawables
        // loaded from the same resource.
        drawable = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTintList(drawable, ContextCompat.getColorStateList(context, colorRes));
        imageView.setImageDrawable(drawable);
    }

    /**
     * Milliseconds as mm:ss, e.g. 65,400 gives "01:05".
     */
    public static String formatDuration(Long millis) {
        // Whole seconds, rounded down; null reads as zero and gives "00:00". Minutes are not
        // capped at 60, so one hour gives "60:00".
        long seconds = millis == null ? 0 : millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
