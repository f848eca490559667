/*
 * Stand-in for the Android Image Cropper library's CropImageView (com.theartofdev.edmodo:
 * android-image-cropper), which no registry serves here. It shows the bitmap fitted in the view,
 * keeps a crop rectangle in bitmap pixels (the whole image when free, the largest centred
 * rectangle of the ratio when one is set), lets a drag move it or, from a corner, resize it at the
 * ratio, and crops the bitmap to it. Only the members the editor calls.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Extends ImageView in this stub, unlike the library's CropImageView, which is a FrameLayout
 * holding its own image view and crop overlay.
 */
public class CropImageView extends ImageView {

    private Bitmap bitmap;
    private final RectF cropRect = new RectF();
    private int ratioX;
    private int ratioY;
    private final Paint shade = new Paint();
    private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lastX;
    private float lastY;
    private boolean resizing;

    public CropImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        shade.setColor(0x99000000);
        border.setColor(Color.WHITE);
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        super.setImageBitmap(bm);
        resetCropRect();
    }

    public void clearImage() {
        bitmap = null;
        super.setImageBitmap(null);
        cropRect.setEmpty();
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        // A ratio of zero or less leaves the crop free in this stub, where the library throws
        // IllegalArgumentException for it.
        ratioX = aspectRatioX;
        ratioY = aspectRatioY;
        resetCropRect();
    }

    public void clearAspectRatio() {
        ratioX = 0;
        ratioY = 0;
        resetCropRect();
    }

    /** The whole image, or the largest centred rectangle of the fixed ratio. */
    public void resetCropRect() {
        if (bitmap == null) {
            cropRect.setEmpty();
        } else {
            float w = bitmap.getWidth();
            float h = bitmap.getHeight();
            if (ratioX > 0 && ratioY > 0) {
                if (w * ratioY > h * ratioX) {
                    w = h * ratioX / ratioY;
                } else {
                    h = w * ratioY / ratioX;
                }
            }
            float left = (bitmap.getWidth() - w) / 2;
            float top = (bitmap.getHeight() - h) / 2;
            cropRect.set(left, top, left + w, top + h);
        }
        invalidate();
    }

    public Bitmap getCroppedImage() {
        Rect rect = new Rect();
        cropRect.round(rect);
        if (bitmap == null || !rect.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) {
            return null;
        }
        return Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || cropRect.isEmpty()) {
            return false;
        }
        float[] p = {event.getX(), event.getY()};
        Matrix inverse = new Matrix();
        getImageMatrix().invert(inverse);
        inverse.mapPoints(p);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float corner = Math.min(cropRect.width(), cropRect.height()) / 4;
                // Only the bottom-right corner resizes in this stub; the library's crop window
                // resizes from every corner and edge.
                resizing = Math.abs(p[0] - cropRect.right) < corner && Math.abs(p[1] - cropRect.bottom) < corner;
                break;
            case MotionEvent.ACTION_MOVE:
                if (resizing) {
                    resizeTo(p[0], p[1]);
                } else {
                    moveBy(p[0] - lastX, p[1] - lastY);
                }
                invalidate();
                break;
            default:
                break;
        }
        lastX = p[0];
        lastY = p[1];
        return true;
    }

    private void moveBy(float dx, float dy) {
        dx = Math.max(-cropRect.left, Math.min(dx, bitmap.getWidth() - cropRect.right));
        dy = Math.max(-cropRect.top, Math.min(dy, bitmap.getHeight() - cropRect.bottom));
        cropRect.offset(dx, dy);
    }

    /** Moves the bottom-right corner, keeping the ratio and a minimum size, inside the image. */
    private void resizeTo(float x, float y) {
        float min = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 10f;
        float w = Math.max(min, Math.min(x, bitmap.getWidth()) - cropRect.left);
        float h = Math.max(min, Math.min(y, bitmap.getHeight()) - cropRect.top);
        if (ratioX > 0 && ratioY > 0) {
            h = w * ratioY / ratioX;
            if (cropRect.top + h > bitmap.getHeight()) {
                h = bitmap.getHeight() - cropRect.top;
                w = h * ratioX / ratioY;
            }
        }
        cropRect.right = cropRect.left + w;
        cropRect.bottom = cropRect.top + h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || cropRect.isEmpty()) {
            return;
        }
        RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF crop = new RectF(cropRect);
        getImageMatrix().mapRect(image);
        getImageMatrix().mapRect(crop);
        canvas.drawRect(image.left, image.top, image.right, crop.top, shade);
        canvas.drawRect(image.left, crop.bottom, image.right, image.bottom, shade);
        canvas.drawRect(image.left, crop.top, crop.left, crop.bottom, shade);
        canvas.drawRect(crop.right, crop.top, image.right, crop.bottom, shade);
        canvas.drawRect(crop, border);
    }
}
