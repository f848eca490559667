/*
 * Chained setters build one step. Each setTarget call replaces the area, which holds either a rect
 * or a view, never both. GuideController.next reads the three getters.
 */
package com.miritix.camera.android.highlight.model;

import android.graphics.RectF;
import android.view.View;

import com.miritix.camera.android.highlight.listener.OnViewInflatedListener;
import com.miritix.camera.android.highlight.model.HighlightArea.HighlightShape;

/** One step of the guide: its highlighted area, its full-screen layout and its listener. */
public class HighlightItem {
    private HighlightArea area;
    private int layoutRes;
    private OnViewInflatedListener onViewInflatedListener;

    public static HighlightItem create() {
        return new HighlightItem();
    }

    public HighlightItem setTarget(RectF rect, HighlightShape shape, HighlightOptions options) {
        area = new HighlightArea(rect, null, shape, options);
        return this;
    }

    public HighlightItem setTarget(View view, HighlightShape shape, HighlightOptions options) {
        area = new HighlightArea(null, view, shape, options);
        return this;
    }

    /**
     * 0 means no layout; GuideController.next inflates only a non-zero id.
     */
    public HighlightItem setLayout(int layoutRes) {
        this.layoutRes = layoutRes;
        return this;
    }

    public HighlightItem setOnViewInflatedListener(OnViewInflatedListener listener) {
        this.onViewInflatedListener = listener;
        return this;
    }

    public HighlightArea getArea() {
        return area;
    }

    public int getLayout() {
        return layoutRes;
    }

    public OnViewInflatedListener getOnViewInflatedListener() {
        return onViewInflatedListener;
    }
}
