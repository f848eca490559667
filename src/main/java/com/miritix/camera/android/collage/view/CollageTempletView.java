/*
 * Draws a preview of a collage layout by turning each block into a path sized to this view and
 * filling it with the one paint, so it shows shapes and no photos. Each setter stores its value
 * and invalidates, so they may be called in any order, before or after layout.
 */
package com.miritix.camera.android.collage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.miritix.camera.android.collage.entity.CollageLayout;
import com.miritix.camera.android.collage.utils.CollageUtils;

/** A thumbnail of a collage layout: its blocks filled in one colour, with rounded corners. */
public class CollageTempletView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private CollageLayout templet;
    private float roundRadius;

    public CollageTempletView(Context context) {
        this(context, null);
    }

    public CollageTempletView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setRoundRadius(float roundRadius) {
        this.roundRadius = roundRadius;
        invalidate();
    }

    public void setTemplet(CollageLayout templet) {
        this.templet = templet;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until a layout is set and the view has a size, because the block paths
        // are built from the view's width and height.
        if (templet == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        for (int i = 0; i < templet.getBlockCount(); i++) {
            // The one path object is rebuilt for every block and drawn straight away, so reusing
            // it never mixes blocks. The radius is cut to an int, so 2.7 becomes 2.
            CollageUtils.updatePath(path, templet.getBlock(i), getWidth(), getHeight(), 10, (int) roundRadius);
            canvas.drawPath(path, paint);
        }
    }
}
