/*
 * Computes view rectangles as RectF: the whole view placed in window coordinates, and the padded
 * content area relative to the view itself.
 */
package com.miritix.camera.android.util;

import android.graphics.RectF;
import android.view.View;

public class RectUtils {
    /** The view's bounds in its window's coordinates. */
    public static RectF getViewRect(View view) {
        // getLocationInWindow fills x at index 0 and y at index 1; the view's width and height are
        // added to get the far edges.
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return new RectF(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }

    /** The area inside the view's padding, in the view's own coordinates. */
    public static RectF getDisplayRect(View view) {
        return new RectF(view.getPaddingLeft(), view.getPaddingTop(),
                view.getWidth() - view.getPaddingRight(), view.getHeight() - view.getPaddingBottom());
    }
}
