/*
 * Keeps the source photo, the band edges and a progress value, and builds the stretched photo
 * lazily. setImageBitmap and setProgress (through clampProgress) change the inputs and drop the
 * cached curBitmap. getCurBitmap then rebuilds it with stretch on the next draw. onDraw fits the
 * shown bitmap into the view with displayMatrix, and onTouchEvent uses the same matrix in reverse
 * to move the band edges. Touches only work while progress is at 50, so the band is always edited
 * in source pixels.
 */
package com.miritix.camera.android.edit.body.taller.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * Makes a body taller: the band between two horizontal lines (draggable) is stretched or squeezed
 * vertically. Progress 50 leaves the photo as it is; 0..100 scales the band by 0.5..1.5, but the
 * photo's height never changes by more than a fifth, so the progress is clamped to that.
 */
public class TallerView extends View {

    public interface ProgressListener {
        void onProgressChanged(int progress);
    }

    public static final int DEFAULT_PROGRESS = 50;
    private static final float MAX_HEIGHT_CHANGE = 0.2f;
    private static final float DEFAULT_BAND_TOP = 0.4f;
    private static final float DEFAULT_BAND_BOTTOM = 0.9f;

    private Bitmap srcBitmap;
    private Bitmap curBitmap;
    private int progress = DEFAULT_PROGRESS;
    // The band in source pixels.
    private float bandTop;
    private float bandBottom;
    private boolean showOriginal;
    private ProgressListener progressListener;
    private final Matrix displayMatrix = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * -1 while no drag is running, 0 while the top edge is dragged, 1 while the bottom edge is.
     */
    private int draggedLine = -1;

    public TallerView(Context context) {
        super(context);
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(4);
    }

    public void setProgressListener(ProgressListener listener) {
        progressListener = listener;
    }

    /**
     * With resetBand the band goes back to its default place on the new photo.
     */
    public void setImageBitmap(Bitmap bitmap, boolean resetBand) {
        srcBitmap = bitmap;
        // Besides an explicit reset, the band is reset when it is empty or inverted (as at start,
        // when both edges are 0) or when its bottom lies below the new photo.
        if (bitmap != null && (resetBand || bandBottom <= bandTop || bandBottom > bitmap.getHeight())) {
            bandTop = bitmap.getHeight() * DEFAULT_BAND_TOP;
            bandBottom = bitmap.getHeight() * DEFAULT_BAND_BOTTOM;
        }
        // The stretch is undone for the new photo, so any earlier progress never carries over.
        progress = DEFAULT_PROGRESS;
        curBitmap = null;
        invalidate();
    }

    /**
     * Sets the stretch and returns the progress actually used, which the listener hears of when
     * it differs from the one asked for.
     */
    public int setProgress(int requested) {
        int clamped = clampProgress(requested);
        if (clamped != progress) {
            progress = clamped;
            curBitmap = null;
            invalidate();
        }
        // The listener hears only of corrections, so a caller's slider can snap back to the value
        // actually used.
        if (clamped != requested && progressListener != null) {
            progressListener.onProgressChanged(clamped);
        }
        return clamped;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Worked example: photo height 1000, band 400..900, so limit = 0.2 * 1000 / 500 = 0.4. Asking
     * 100 gives scale 1.5, which is over by 0.5 > 0.4, so the result is floor(50 + 40) = 90.
     * Asking 0 gives ceil(50 - 40) = 10. Floor and ceil keep the result on the allowed side of the
     * limit. When the band covers at most 40% of the photo, limit reaches 0.5 and no clamp ever
     * applies.
     */
    int clampProgress(int requested) {
        int value = Math.max(0, Math.min(100, requested));
        // With no photo or no usable band, only the 0..100 range is enforced.
        if (srcBitmap == null || bandBottom <= bandTop) {
            return value;
        }
        float limit = MAX_HEIGHT_CHANGE * srcBitmap.getHeight() / (bandBottom - bandTop);
        float scale = bandScale(value);
        if (scale - 1 > limit) {
            value = (int) Math.floor(DEFAULT_PROGRESS + limit * 100);
        } else if (1 - scale > limit) {
            value = (int) Math.ceil(DEFAULT_PROGRESS - limit * 100);
        }
        return value;
    }

    /**
     * Linear: progress 0 gives 0.5, 50 gives 1, and 100 gives 1.5.
     */
    private static float bandScale(int progress) {
        return 1 + (progress - DEFAULT_PROGRESS) / 100f;
    }

    public boolean isChanged() {
        return progress != DEFAULT_PROGRESS;
    }

    /**
     * The photo with the band stretched; the photo itself while unchanged.
     */
    public Bitmap getCurBitmap(boolean fullSize) {
        if (srcBitmap == null || !isChanged()) {
            return srcBitmap;
        }
        // Built once per progress; every change of progress, photo or reset nulls it first.
        if (curBitmap == null) {
            curBitmap = stretch(srcBitmap, bandTop, bandBottom, bandScale(progress));
        }
        return curBitmap;
    }

    /**
     * Copies three strips: the rows above the band unchanged, the band scaled to its new height,
     * and the rows below shifted by the difference. Example: height 1000, band 400..900, scale 1.2
     * gives a 600-row band and a 1100-row result, with source rows 900..1000 landing at
     * 1000..1100. Math.max keeps the band at least one row high.
     */
    static Bitmap stretch(Bitmap src, float bandTop, float bandBottom, float scale) {
        int width = src.getWidth();
        int top = Math.round(bandTop);
        int bottom = Math.round(bandBottom);
        int bandHeight = Math.max(1, Math.round((bottom - top) * scale));
        int height = src.getHeight() - (bottom - top) + bandHeight;
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(src, new Rect(0, 0, width, top), new Rect(0, 0, width, top), paint);
        canvas.drawBitmap(src, new Rect(0, top, width, bottom), new Rect(0, top, width, top + bandHeight), paint);
        canvas.drawBitmap(src, new Rect(0, bottom, width, src.getHeight()), new Rect(0, top + bandHeight, width, height), paint);
        return result;
    }

    public void reset() {
        progress = DEFAULT_PROGRESS;
        curBitmap = null;
        showOriginal = false;
        invalidate();
    }

    public void ondestroy() {
        srcBitmap = null;
        curBitmap = null;
    }

    public void showOriginalBitmap() {
        showOriginal = true;
        invalidate();
    }

    public void showEffect() {
        showOriginal = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap bitmap = showOriginal ? srcBitmap : getCurBitmap(false);
        if (bitmap == null) {
            return;
        }
        // Scales the bitmap to fit the view while keeping its aspect and centres it. onTouchEvent
        // reuses this matrix to map touches back to pixels.
        displayMatrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        canvas.drawBitmap(bitmap, displayMatrix, bitmapPaint);
        if (!showOriginal) {
            // Lines are placed in the shown bitmap's pixels, so on the stretched copy the lower
            // line moves down by the band's growth.
            float bandHeight = (bandBottom - bandTop) * (bitmap == srcBitmap ? 1 : bandScale(progress));
            float[] lines = { 0, bandTop, bitmap.getWidth(), bandTop, 0, bandTop + bandHeight, bitmap.getWidth(), bandTop + bandHeight };
            displayMatrix.mapPoints(lines);
            canvas.drawLines(lines, linePaint);
        }
    }

    /**
     * Dragging a line moves that edge of the band, on the unstretched photo.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while stretched ignores the gesture, because displayMatrix then maps the
        // stretched copy and not source pixels.
        if (srcBitmap == null || isChanged()) {
            return false;
        }
        float[] point = { event.getX(), event.getY() };
        Matrix inverse = new Matrix();
        displayMatrix.invert(inverse);
        inverse.mapPoints(point);
        // The touch is clamped to the photo so an edge can't leave it.
        float y = Math.max(0, Math.min(srcBitmap.getHeight(), point[1]));
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            // The edge nearer the finger is taken; a tie goes to the bottom edge.
            draggedLine = Math.abs(y - bandTop) < Math.abs(y - bandBottom) ? 0 : 1;
            break;
        case MotionEvent.ACTION_MOVE:
            // The edges always stay over one pixel apart, so the band never empties or inverts.
            if (draggedLine == 0 && y < bandBottom - 1) {
                bandTop = y;
            } else if (draggedLine == 1 && y > bandTop + 1) {
                bandBottom = y;
            }
            invalidate();
            break;
        // Up, cancel and any other action end the drag.
        default:
            draggedLine = -1;
            break;
        }
        return true;
    }
}
