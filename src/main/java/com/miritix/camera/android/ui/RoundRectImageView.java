/*
 * Image view that clips its drawing to a rounded rectangle. The clip path is rebuilt whenever the
 * size or the radius changes, and onDraw applies it around the base drawing. The radius comes from
 * an XML dimension attribute.
 */
package com.miritix.camera.android.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.sq.magic.camera.R;
import com.miritix.camera.android.util.DensityUtil;

public class RoundRectImageView extends AppCompatImageView {

    public RectF rect;

    public Path path;

    public int radius;

    public RoundRectImageView(Context context) {
        super(context);
        initAttributes(null);
    }

    public RoundRectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public RoundRectImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
    }

    public final void initAttributes(AttributeSet attrs) {
        // Keeps onDraw from being skipped, since the clipping happens there.
        setWillNotDraw(false);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG
                | Paint.ANTI_ALIAS_FLAG);
        path = new Path();
        rect = new RectF();
        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.RoundRectImageView);
            // Defaults to 5dp converted to pixels when the attribute is unset. With no attrs at
            // all, the radius stays 0.
            int radius = ta.getDimensionPixelSize(0,
                    DensityUtil.dpToPx(getContext(), 5.0F));
            setRadius(radius);
            ta.recycle();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // save/restore limits the clip to this view's own content drawing.
        canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restore();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (rect != null) {
            rect.left = 0f;
            rect.top = 0f;
            rect.right = w;
            rect.bottom = h;
            path.reset();
            // For example, a 100 by 60 view with radius 10 gets a path from (0,0) to (100,60) with
            // 10px corners.
            path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        }
    }

    public void setRadius(int radius) {
        this.radius = radius;
        // Uses the current rect, which is still empty before the first size change; onSizeChanged
        // rebuilds the path once the real size is known.
        path.reset();
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        invalidate();
    }
}
