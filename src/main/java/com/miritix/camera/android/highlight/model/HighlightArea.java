/*
 * getRect returns a copy of the fixed rect, or the target view's current bounds relative to the
 * overlay; GuideController.next and GuideLayout.onDraw both call it.
 */
package com.miritix.camera.android.highlight.model;

import android.graphics.RectF;
import android.view.View;

/** The area a guide step leaves clear: a fixed rectangle, or a view's bounds on screen. */
public class HighlightArea {
    public enum HighlightShape {
        RECTANGLE
    }

    public final RectF rect;
    public final View view;
    public final HighlightShape shape;
    public final HighlightOptions options;

    public HighlightArea(RectF rect, View view, HighlightShape shape, HighlightOptions options) {
        this.rect = rect;
        this.view = view;
        this.shape = shape;
        this.options = options;
    }

    /** The area in the coordinates of the given overlay view. */
    public RectF getRect(View overlay) {
        if (view == null) {
            return new RectF(rect);
        }
        int[] target = new int[2];
        int[] origin = new int[2];
        view.getLocationInWindow(target);
        overlay.getLocationInWindow(origin);
        // Both positions are in window coordinates, so their difference is relative to the
        // overlay: a view at (100, 300) and an overlay at (0, 75) give left 100 and top 225.
        float left = target[0] - origin[0];
        float top = target[1] - origin[1];
        return new RectF(left, top, left + view.getWidth(), top + view.getHeight());
    }
}
