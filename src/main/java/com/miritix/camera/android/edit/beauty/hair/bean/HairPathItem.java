/*
 * Pairs a Path with the Paint used to render it as a DrawOperation that can be replayed onto any
 * Canvas.
 */
package com.miritix.camera.android.edit.beauty.hair.bean;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.miritix.camera.android.edit.sticker.operation.DrawOperation;

public class HairPathItem implements DrawOperation {
    public Path path;
    public Paint paint;

    public HairPathItem(Path path, Paint paint){
        this.path = path;
        this.paint = paint;
    }

    @Override
    public void draw(Canvas canvas){
        // Both fields are public and may be nulled, so a missing one makes draw do nothing.
        if(path!=null && paint!=null){
            canvas.drawPath(path,paint);
        }
    }
}
