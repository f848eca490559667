/*
 * Describes one handle of a selected sticker: an id, a kind and a touch rect, with the paints to
 * draw it. A layout step sets the rect, offset moves it along with the sticker, and one of the two
 * draw methods paints it.
 */
package com.miritix.camera.android.edit.sticker.function;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * One handle on a selected sticker's frame, laid out in the sticker's unrotated frame. Kind 1 is a
 * round button at a corner, kind 2 a bar at the middle of an edge.
 */
public class StickerFunction {
    public static final int KIND_BUTTON = 1;
    public static final int KIND_EDGE = 2;

    private final int id;
    private final int kind;
    /**
     * A single touch rect; offset and the layout step go over the whole array, while both draw
     * methods read only the first entry.
     */
    private final RectF[] rects = { new RectF() };
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public StickerFunction(int id, int kind, int color) {
        this.id = id;
        this.kind = kind;
        fillPaint.setColor(color);
        fillPaint.setStyle(Paint.Style.FILL);
        markPaint.setColor(Color.BLACK);
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStrokeWidth(3);
    }

    /**
     * Touch areas, in the sticker's unrotated frame.
     */
    public RectF[] getRects() {
        return rects;
    }

    public int getId() {
        return id;
    }

    public int getKind() {
        return kind;
    }

    public void offset(float dx, float dy) {
        for (RectF rect : rects) {
            rect.offset(dx, dy);
        }
    }

    /**
     * Draws the handle with its own colours; cache is scratch space.
     */
    public void draw(Canvas canvas, Rect cache) {
        // Rounds into the caller's Rect so no object is made per frame. For a 40-pixel-wide button
        // the filled disc has radius 20 and the black ring radius 10.
        rects[0].round(cache);
        if (kind == KIND_BUTTON) {
            canvas.drawCircle(cache.exactCenterX(), cache.exactCenterY(), cache.width() / 2f, fillPaint);
            canvas.drawCircle(cache.exactCenterX(), cache.exactCenterY(), cache.width() / 4f, markPaint);
        } else {
            canvas.drawRect(cache, fillPaint);
        }
    }

    /**
     * Draws the handle as a disc in the given paint.
     */
    public void draw(Canvas canvas, Paint paint) {
        RectF rect = rects[0];
        // Uses the smaller side, so a 40 by 20 bar gives a disc of radius 10 whatever the kind.
        canvas.drawCircle(rect.centerX(), rect.centerY(), Math.min(rect.width(), rect.height()) / 2f, paint);
    }
}
