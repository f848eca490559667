/*
 * A view moved with setX and setY inside its parent, while every position it receives is in window
 * coordinates, converted at the time of use by subtracting the parent's window location.
 * startShowAnimation must be called first: it stores the target and origin rects that setAddMargin
 * and startGoneAnimation later read, sizes the view to the target and makes it visible. Visibility
 * goes through setShow, which tells the listener only on a real change.
 */
package com.miritix.camera.android.collage.view;

import android.content.Context;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * The floating picture of a block being dragged to another block. Rects are in window
 * coordinates: it grows from the block to its target rect, follows the finger by the margins it
 * is given, and shrinks back to the block when it closes.
 */
public class CollageCoverView extends AppCompatImageView {
    /**
     * Duration in milliseconds, used for both the show and the gone animations.
     */
    private static final long DURATION = 150;
    private final RectF shown = new RectF();
    private final RectF origin = new RectF();
    private CoverListener listener;

    public interface CoverListener {
        void onVisibilityChanged(boolean visible);
    }

    public CollageCoverView(Context context) {
        super(context);
    }

    public CollageCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(CoverListener listener) {
        this.listener = listener;
    }

    public void startShowAnimation(RectF from, RectF to, RectF origin) {
        this.shown.set(to);
        this.origin.set(origin);
        place(from);
        setShow(true);
        // Moves the view from the corner of the from rect to the target's corner. place has
        // already set the size to the target's, so only position changes, and scale returns to 1.
        animate().x(toParentX(to.left)).y(toParentY(to.top))
                .scaleX(1f).scaleY(1f).setDuration(DURATION).start();
    }

    public void setAddMargin(float dx, float dy) {
        // Cancels any running show or gone animation so it can't override the position set here.
        // Example: a margin of (20, −10) on a target at window (100, 300) places the cover at
        // window (120, 290).
        animate().cancel();
        setX(toParentX(shown.left + dx));
        setY(toParentY(shown.top + dy));
    }

    public void startGoneAnimation() {
        // Returns the view to the origin rect's corner and hides it only when the animation ends;
        // the size stays the target's.
        animate().x(toParentX(origin.left)).y(toParentY(origin.top)).setDuration(DURATION)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        setShow(false);
                    }
                }).start();
    }

    public void setShow(boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;
        // A repeat call with the same state changes nothing and does not notify the listener.
        if (getVisibility() != visibility) {
            setVisibility(visibility);
            if (listener != null) {
                listener.onVisibilityChanged(show);
            }
        }
    }

    private void place(RectF rect) {
        // Width and height come from the target rect, and rect gives only the start corner. The
        // view needs layout params already, so it must be in a parent.
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = Math.round(shown.width());
        params.height = Math.round(shown.height());
        setLayoutParams(params);
        setX(toParentX(rect.left));
        setY(toParentY(rect.top));
    }

    private float toParentX(float windowX) {
        // Example: with the parent at window y 200, window y 500 becomes 300 in the parent.
        return windowX - parentLocation()[0];
    }

    private float toParentY(float windowY) {
        return windowY - parentLocation()[1];
    }

    private int[] parentLocation() {
        // The parent's location is read fresh on every call, so a parent that moves between calls
        // is still accounted for.
        int[] location = new int[2];
        ((View) getParent()).getLocationInWindow(location);
        return location;
    }
}
