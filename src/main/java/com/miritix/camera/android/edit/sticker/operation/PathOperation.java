/*
 * Draws a stored Path with a stored Paint as one DrawOperation; both fields are public and can be
 * swapped between draws.
 */
package com.miritix.camera.android.edit.sticker.operation;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * 画Path
 */
public class PathOperation implements DrawOperation {

    public Path path;
    public Paint paint;

    public PathOperation(Path path, Paint paint) {
        this.path = path;
        this.paint = paint;
    }

    @Override
    public void draw(Canvas canvas) {
        // Either field being null makes draw a no-op.
        if (path != null && paint != null) {
            canvas.drawPath(path, paint);
        }
    }
}
