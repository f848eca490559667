/*
 * Draws the full track circle and a clockwise arc from twelve o'clock in one pass over the same
 * oval. The oval is recomputed from size and padding on each draw. setProgress clamps its input
 * and invalidates, so a caller can feed raw percentages straight in.
 */
package com.miritix.camera.android.edit.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A download ring: a faint full circle with an arc over it that grows clockwise from the top with
 * the progress (0..100).
 */
public class ProgressCircleView extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public ProgressCircleView(Context context) {
        this(context, null);
    }

    public ProgressCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Two density-independent pixels, for example 6 px on a density-3 screen; both paints
        // share this width.
        float stroke = 2 * context.getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(0x66FFFFFF);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setColor(Color.WHITE);
    }

    public void setProgress(int progress) {
        // Clamped to 0..100: 150 draws a full ring and -5 an empty one.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Pulling the oval in by half the stroke keeps the stroke, which is centred on the oval's
        // edge, from being clipped at the view's bounds.
        float inset = trackPaint.getStrokeWidth() / 2;
        oval.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        canvas.drawOval(oval, trackPaint);
        // -90 degrees is the top, and each percent is 3.6 degrees, so 25 sweeps 90 degrees, a
        // quarter turn.
        canvas.drawArc(oval, -90, progress * 3.6f, false, arcPaint);
    }
}
