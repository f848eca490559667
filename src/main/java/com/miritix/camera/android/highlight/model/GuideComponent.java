/*
 * inflate builds the view from layoutRes and places it against the area rect passed by
 * GuideController.next. It then adds the view to the overlay and calls onInflate so that
 * subclasses can bind it. Any gravity other than Gravity.TOP places the view below the area.
 */
package com.miritix.camera.android.highlight.model;

import android.graphics.RectF;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.miritix.camera.android.highlight.core.GuideController;

/**
 * A layout placed beside a step's highlighted area: above it for Gravity.TOP, below it for
 * Gravity.BOTTOM, padding (dp) away from it.
 */
public abstract class GuideComponent {
    private final int layoutRes;
    private final int gravity;
    private final int padding;

    public GuideComponent(int layoutRes, int gravity, int padding) {
        this.layoutRes = layoutRes;
        this.gravity = gravity;
        this.padding = padding;
    }

    public abstract void onInflate(View view, GuideController guideController);

    public View inflate(ViewGroup overlay, RectF area, GuideController controller) {
        final View view = LayoutInflater.from(overlay.getContext()).inflate(layoutRes, overlay, false);
        float density = overlay.getResources().getDisplayMetrics().density;
        // padding is in dp; at density 3.0, padding 8 gives a 24-pixel gap.
        final int gap = Math.round(padding * density);
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (gravity == Gravity.TOP) {
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            final int areaTop = Math.round(area.top);
            // Anchored from the bottom so the view ends gap pixels above the area: height 1920,
            // area top 800 and gap 24 give bottomMargin 1144, so the view's bottom sits at 776.
            params.bottomMargin = Math.max(0, overlay.getHeight() - areaTop + gap);
            // Before the overlay's first layout its height is 0 and the margin above clamps to 0,
            // so the margin is worked out again once the overlay has a real height.
            if (overlay.getHeight() == 0) {
                overlay.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                            int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        if (bottom - top == 0) {
                            return;
                        }
                        // The listener removes itself after the first non-zero layout, so the
                        // margin is set once and not on every later layout.
                        v.removeOnLayoutChangeListener(this);
                        params.bottomMargin = Math.max(0, (bottom - top) - areaTop + gap);
                        view.setLayoutParams(params);
                    }
                });
            }
        } else {
            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            // Example below the area: area bottom 900 and gap 24 give topMargin 924.
            params.topMargin = Math.round(area.bottom) + gap;
        }
        overlay.addView(view, params);
        // onInflate runs after addView, so the view already has its parent and layout params.
        onInflate(view, controller);
        return view;
    }
}
