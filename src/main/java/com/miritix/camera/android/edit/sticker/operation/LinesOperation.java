/*
 * Draws stored line segments with a stored Paint through the DrawOperation contract.
 */
package com.miritix.camera.android.edit.sticker.operation;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * 画线段
 */
public class LinesOperation implements DrawOperation {

    public float[] lines;
    public Paint paint;

    public LinesOperation(float[] lines, Paint paint) {
        this.lines = lines;
        this.paint = paint;
    }

    @Override
    public void draw(Canvas canvas) {
        // A null or empty array, or a null paint, draws nothing; drawLines takes four floats per
        // segment, so 8 floats give 2 segments.
        if (lines != null && lines.length != 0 && paint != null) {
            canvas.drawLines(lines, paint);
        }
    }
}
