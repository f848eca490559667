/*
 * Draws either the original or the current photo through one centred-fit matrix, with the two
 * circles on top in view coordinates. The photo lives in two layers: baseBitmap holds every kept
 * enlargement, and effectBitmap is a preview that doBreast rebuilds from baseBitmap on each call.
 * Touching a circle folds the preview into the base, so enlargements stack. setChanged reports
 * through the ToggleListener whether the photo differs from what setImageBitmap or reset left.
 */
package com.miritix.camera.android.edit.body.sexy.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.miritix.camera.android.edit.body.sexy.SexyCircleShape;
import com.miritix.camera.android.edit.body.slim.utils.SlimParams;
import com.miritix.camera.android.edit.body.utils.RenderScriptEffects;
import com.miritix.camera.android.edit.body.utils.ToggleListener;

/**
 * Breast enlarging: two circles, dragged onto the chest and sized by their handle, mark where
 * doBreast swells the photo, by the progress 0..100. Touching a circle after an enlargement keeps
 * it and starts a new one from progress 0.
 */
public class SexyView extends View {
    /**
     * The largest warp strength; progress 100 gives 0.5 and progress 40 gives 0.2.
     */
    private static final float MAX_STRENGTH = 0.5f;

    private Bitmap originalBitmap;
    private Bitmap baseBitmap;
    private Bitmap effectBitmap;
    private int progress;
    /**
     * Circles are drawn and react to touch only while this is set.
     */
    private boolean needDrawBeans;
    private boolean circleVisible = true;
    private boolean showOriginal;
    private ToggleListener statusListener;
    private final SexyCircleShape[] circles = new SexyCircleShape[2];
    private final Matrix displayMatrix = new Matrix();
    /**
     * The photo's bounds in view coordinates; circles are placed relative to it.
     */
    private final RectF imageRect = new RectF();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private SexyCircleShape touchedCircle;
    /**
     * True when the gesture began on a circle's handle (resize), false when it began on the body
     * (move).
     */
    private boolean scaling;
    private float lastX;
    private float lastY;
    // An enlargement was kept in baseBitmap.
    private boolean hasBaked;

    public SexyView(Context context) {
        super(context);
    }

    public void setStatusListener(ToggleListener listener) {
        statusListener = listener;
    }

    public void setNeedDrawBeans(boolean need) {
        needDrawBeans = need;
        invalidate();
    }

    /**
     * The photo shown while comparing and restored by reset.
     */
    public void setOriginalBitmap(Bitmap bitmap) {
        originalBitmap = bitmap;
    }

    /**
     * A mutable photo to edit; with resetCircles the circles go back to the middle of the photo.
     */
    public void setImageBitmap(Bitmap bitmap, boolean resetCircles) {
        baseBitmap = bitmap;
        effectBitmap = null;
        progress = 0;
        hasBaked = false;
        updateMatrix();
        // Otherwise the circles keep the places the user gave them when a new photo arrives.
        if (resetCircles || circles[0] == null) {
            placeCircles();
        }
        setChanged(false);
        invalidate();
    }

    public void setProgress(int progress) {
        // The progress only takes effect on the next doBreast; this setter doesn't redraw.
        this.progress = progress;
    }

    public void setCircleVisiable(boolean visible) {
        circleVisible = visible;
        invalidate();
    }

    /**
     * Swells a copy of the photo under both circles by the current progress.
     */
    public void doBreast() {
        if (baseBitmap == null) {
            return;
        }
        if (progress <= 0) {
            effectBitmap = null;
        } else {
            Bitmap result = baseBitmap.copy(Bitmap.Config.ARGB_8888, true);
            Matrix toBitmap = new Matrix();
            // Circles are in view coordinates, so their rects are mapped back to photo pixels. On
            // a photo shown at half size, a circle 100 px wide on screen gives a warp radius of
            // 100 photo px.
            displayMatrix.invert(toBitmap);
            for (SexyCircleShape circle : circles) {
                RectF rect = new RectF();
                toBitmap.mapRect(rect, circle.getRect());
                SlimParams params = new SlimParams();
                params.centerX = rect.centerX();
                params.centerY = rect.centerY();
                params.radius = rect.width() / 2;
                params.strength = progress / 100f * MAX_STRENGTH;
                // The warps are chained, so the second circle warps the output of the first.
                result = RenderScriptEffects.applyRegionWarp(getContext(), result, params, params.radius);
            }
            effectBitmap = result;
        }
        // hasBaked keeps the state changed even when the preview is dropped at progress 0.
        setChanged(effectBitmap != null || hasBaked);
        invalidate();
    }

    public Bitmap getSrcBitmap() {
        return effectBitmap != null ? effectBitmap : baseBitmap;
    }

    public void reset() {
        if (originalBitmap != null) {
            // Editing a copy keeps originalBitmap intact for comparing and for later resets.
            baseBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        effectBitmap = null;
        progress = 0;
        hasBaked = false;
        placeCircles();
        setChanged(false);
        invalidate();
    }

    public void destory() {
        baseBitmap = null;
        effectBitmap = null;
        originalBitmap = null;
        hasBaked = false;
    }

    public void showOriginalBitmap() {
        showOriginal = true;
        invalidate();
    }

    public void showEffect() {
        showOriginal = false;
        invalidate();
    }

    private void setChanged(boolean changed) {
        if (statusListener != null) {
            // Drawing (placing circles) is what is left while nothing has changed.
            statusListener.onEnabledChanged(!changed);
        }
    }

    private void updateMatrix() {
        // Before layout imageRect is just the photo's own size; onSizeChanged recomputes it and
        // places the circles again.
        if (baseBitmap == null || getWidth() == 0) {
            displayMatrix.reset();
            imageRect.set(0, 0, baseBitmap == null ? 0 : baseBitmap.getWidth(), baseBitmap == null ? 0 : baseBitmap.getHeight());
            return;
        }
        RectF bitmapRect = new RectF(0, 0, baseBitmap.getWidth(), baseBitmap.getHeight());
        displayMatrix.setRectToRect(bitmapRect, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        displayMatrix.mapRect(imageRect, bitmapRect);
    }

    /**
     * Side by side, a little above the middle of the photo.
     */
    private void placeCircles() {
        float size = SexyCircleShape.defaultSize;
        for (int i = 0; i < circles.length; i++) {
            // For an imageRect 1000 wide starting at top 100 and 800 high, the centres are at x
            // 380 and 620, y 420.
            float cx = imageRect.left + imageRect.width() * (i == 0 ? 0.38f : 0.62f);
            float cy = imageRect.top + imageRect.height() * 0.4f;
            RectF rect = new RectF(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2);
            if (circles[i] == null) {
                circles[i] = new SexyCircleShape(rect);
            } else {
                circles[i].centerRect(rect);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
        // Every size change puts the circles back in their default places.
        placeCircles();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // In compare mode with no original set, nothing is drawn.
        Bitmap bitmap = showOriginal ? originalBitmap : getSrcBitmap();
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, displayMatrix, bitmapPaint);
        if (needDrawBeans && circleVisible && !showOriginal) {
            for (SexyCircleShape circle : circles) {
                circle.draw(canvas, circle.getRect(), imageRect);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!needDrawBeans || showOriginal || baseBitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            touchedCircle = null;
            for (SexyCircleShape circle : circles) {
                // The handle is tested before the body, and circles[0] before circles[1], so the
                // first match decides the gesture.
                if (circle.getOtherRect().contains(x, y)) {
                    touchedCircle = circle;
                    scaling = true;
                    break;
                }
                if (circle.getRect().contains(x, y)) {
                    touchedCircle = circle;
                    scaling = false;
                    break;
                }
            }
            // Only a preview that exists is folded in, so touching a circle before any doBreast
            // leaves the photo as it is.
            if (touchedCircle != null && effectBitmap != null) {
                // Keep the enlargement and start the next one from 0.
                baseBitmap = effectBitmap;
                effectBitmap = null;
                progress = 0;
                hasBaked = true;
                if (statusListener != null) {
                    statusListener.onVisibleChanged(true);
                }
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (touchedCircle != null) {
                if (scaling) {
                    touchedCircle.scaleByTouch(lastX, lastY, x, y);
                } else {
                    touchedCircle.move(x - lastX, y - lastY);
                }
                invalidate();
            }
            break;
        default:
            if (touchedCircle != null && scaling) {
                // After a resize, enforceMinSize is applied to the circle.
                touchedCircle.enforceMinSize();
            }
            touchedCircle = null;
            break;
        }
        lastX = x;
        lastY = y;
        // Returning false on a down that misses both circles means the view receives no further
        // events of that gesture.
        return touchedCircle != null || event.getActionMasked() != MotionEvent.ACTION_DOWN;
    }
}
