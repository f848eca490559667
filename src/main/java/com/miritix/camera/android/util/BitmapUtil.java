/*
 * Two bitmap helpers: a drawable with rounded corners, and an in-place centred crop of a Rect to
 * an aspect ratio.
 */
package com.miritix.camera.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;

public class BitmapUtil {
    public static RoundedBitmapDrawable createRoundedDrawable(Context context, Bitmap bitmap, float radius) {
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
        drawable.setCornerRadius(radius);
        drawable.setAntiAlias(true);
        return drawable;
    }

    /**
     * Shrinks the rect in place, about its centre, to the given width/height ratio.
     */
    public static void cropToAspectRatio(Rect rect, float ratio) {
        int width = rect.width();
        int height = rect.height();
        // When the rect is too wide, the height is kept and the sides are trimmed; 400x200 at
        // ratio 1 gives width 200, with left moved by 100.
        if (width * 1f / height > ratio) {
            int newWidth = Math.round(height * ratio);
            int left = rect.left + (width - newWidth) / 2;
            rect.set(left, rect.top, left + newWidth, rect.bottom);
        } else {
            // Otherwise the width is kept and the top and bottom are trimmed; 200x500 at ratio 0.5
            // gives height 400, with top moved by 50.
            int newHeight = Math.round(width / ratio);
            int top = rect.top + (height - newHeight) / 2;
            rect.set(rect.left, top, rect.right, top + newHeight);
        }
    }
}
