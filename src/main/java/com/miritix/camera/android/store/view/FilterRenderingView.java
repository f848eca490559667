/*
 * Draws a before/after split. ImageView draws its own image, then onDraw covers the part left of
 * split with the same fraction of topImage, and onTouchEvent moves split to the finger. split is a
 * fraction of the width, from 0 to 1.
 */
package com.miritix.camera.android.store.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Before/after view of a filter: the image set on it is the filtered photo, and the top image
 * (the original) covers it left of a divider that follows the finger.
 */
public class FilterRenderingView extends ImageView {
    public Bitmap topImage;
    public float split = 0.5f;
    /**
     * These rects are reused by every onDraw so that drawing allocates nothing.
     */
    public final Rect source = new Rect();
    public final Rect destination = new Rect();

    public FilterRenderingView(Context context) {
        super(context);
    }

    public FilterRenderingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTopImage(Bitmap bitmap) {
        topImage = bitmap;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (topImage == null || topImage.isRecycled() || getWidth() == 0) {
            return;
        }
        // The left fraction of the top image is stretched over the view's left part at full
        // height. With a 1000 px view, a 2000 px wide image and split 0.3, source spans 0..600 and
        // destination spans 0..300.
        int splitX = (int) (getWidth() * split);
        source.set(0, 0, (int) (topImage.getWidth() * split), topImage.getHeight());
        destination.set(0, 0, splitX, getHeight());
        canvas.drawBitmap(topImage, source, destination, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before layout the width is 0, so the event is left to ImageView instead of dividing by
        // it.
        if (getWidth() == 0) {
            return super.onTouchEvent(event);
        }
        // Every action (down, move or up) sets the divider, and a finger past either edge clamps
        // it to 0 or 1. Returning true keeps the rest of the gesture coming.
        split = Math.max(0f, Math.min(1f, event.getX() / getWidth()));
        invalidate();
        return true;
    }
}
