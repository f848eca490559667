/*
 * Stand-in for PhotoView (com.github.chrisbanes:PhotoView 2.x), which no registry serves here: an
 * ImageView that fits its bitmap, zooms with a pinch between 1 and the maximum scale and pans with
 * a drag, keeps the result in its image matrix and reports the displayed rectangle. Only the
 * members the mosaic view uses; the touch handler is the PhotoViewAttacher that getAttacher() returns,
 * as subclasses call it.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    private PhotoViewAttacher attacher;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        attacher = new PhotoViewAttacher(context);
        super.setScaleType(ScaleType.MATRIX);
        setOnTouchListener(attacher);
    }

    public PhotoViewAttacher getAttacher() {
        return attacher;
    }

    public void setMaximumScale(float maximumScale) {
        // Stored without the library's check, which throws IllegalArgumentException unless the
        // minimum, medium and maximum scales rise in that order.
        attacher.maxScale = maximumScale;
    }

    public void setMediumScale(float mediumScale) {
        // Stored only: nothing in this stub reads mediumScale.
        attacher.mediumScale = mediumScale;
    }

    public void setOnMatrixChangeListener(OnMatrixChangedListener listener) {
        attacher.listener = listener;
    }

    public float getScale() {
        float[] values = new float[9];
        attacher.zoom.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        setImageBitmap(bm, false);
    }

    /** keepZoom keeps the current zoom and pan for the new bitmap; otherwise it is fitted anew. */
    public void setImageBitmap(Bitmap bm, boolean keepZoom) {
        super.setImageBitmap(bm);
        if (!keepZoom) {
            attacher.zoom.reset();
        }
        attacher.update();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        attacher.update();
    }

    /** Pinch zoom and drag, applied on top of the fit-centre matrix. */
    public class PhotoViewAttacher implements View.OnTouchListener {
        final Matrix zoom = new Matrix();
        final ScaleGestureDetector detector;
        float maxScale = 3f;
        float mediumScale = 1.75f;
        OnMatrixChangedListener listener;
        private float lastX;
        private float lastY;

        PhotoViewAttacher(Context context) {
            detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector d) {
                    float scale = getScale();
                    float factor = Math.max(1f / scale, Math.min(d.getScaleFactor(), maxScale / scale));
                    zoom.postScale(factor, factor, d.getFocusX(), d.getFocusY());
                    update();
                    return true;
                }
            });
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            detector.onTouchEvent(event);
            float x = 0;
            float y = 0;
            int count = event.getPointerCount();
            for (int i = 0; i < count; i++) {
                x += event.getX(i) / count;
                y += event.getY(i) / count;
            }
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_MOVE && !detector.isInProgress()) {
                zoom.postTranslate(x - lastX, y - lastY);
                update();
            }
            lastX = x;
            lastY = y;
            return true;
        }

        /** Fits the drawable, applies the zoom, keeps the image over the view and reports it. */
        void update() {
            Drawable d = getDrawable();
            if (d == null || getWidth() == 0 || getHeight() == 0) {
                return;
            }
            Matrix m = new Matrix();
            m.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
            m.postConcat(zoom);
            RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            m.mapRect(rect);
            float dx = rect.width() <= getWidth() ? (getWidth() - rect.width()) / 2 - rect.left
                    : Math.max(getWidth() - rect.right, Math.min(0, -rect.left));
            float dy = rect.height() <= getHeight() ? (getHeight() - rect.height()) / 2 - rect.top
                    : Math.max(getHeight() - rect.bottom, Math.min(0, -rect.top));
            zoom.postTranslate(dx, dy);
            m.postTranslate(dx, dy);
            rect.offset(dx, dy);
            setImageMatrix(m);
            if (listener != null) {
                listener.onMatrixChanged(rect);
            }
        }
    }
}
