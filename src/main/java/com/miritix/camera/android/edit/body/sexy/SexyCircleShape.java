/*
 * Models a circular on-screen marker and draws it as a white stroked ring with a filled center
 * dot. Its bounds live in rect, and a small companion square, otherRect, sits on the ring's
 * lower-right edge. The constructor and centerRect set the circle to defaultSize, centered in a
 * given rectangle. scale, scaleByTouch, enforceMinSize and applyTransform each replace rect and
 * then recompute otherRect, while move shifts both rectangles together. applyTransform keeps the
 * last image matrix it was given in baseMatrix, so each later call maps the circle only by the
 * change since then.
 */
package com.miritix.camera.android.edit.body.sexy;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Log;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.util.DensityUtil;

/**
 * 丰胸的点
 */

public class SexyCircleShape {
    /**
     * Diameter of a fresh circle, 84dp converted to pixels; minSize is one third of it and maxSize
     * three times it.
     */
    public static final int defaultSize = DensityUtil.dpToPx(CameraApp.getApplication(), 84.0f);
    public static final int minSize = defaultSize / 3;
    public static final int maxSize = defaultSize * 3;
    /**
     * Half the side length of the otherRect square built in updateOtherRect.
     */
    public static final int radius = DensityUtil.dpToPx(CameraApp.getApplication(), 13.0f);

    public RectF rect = new RectF();
    public RectF otherRect = new RectF();//副矩形，通过计算得出
    public float rotation = 0;
    public Matrix rotateMatrix = new Matrix();

    /**
     * Size that centerRect forces rect to, whatever the size of the rectangle it centers in.
     */
    public final int fixedWidth = defaultSize;
    public final int fixedHeight = fixedWidth;

    public static final int innerRadius = DensityUtil.dpToPx(CameraApp.getApplication(), 2.5f);

    public Paint paint;
    public final Paint innerPaint;

    public Matrix baseMatrix;

    public SexyCircleShape(RectF rect) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(DensityUtil.dpToPx(CameraApp.getApplication(), 3.0f));
        paint.setDither(true);
        paint.setColor(Color.WHITE);

        innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        innerPaint.setStyle(Paint.Style.FILL);
        innerPaint.setDither(true);
        innerPaint.setColor(Color.WHITE);

        centerRect(rect);
    }

    public final void centerRect(RectF rect) {
        // Half the size difference is trimmed from each side. For example, a 300px-wide rect with
        // fixedWidth 252 gives dx 24, so the circle spans 24 to 276 relative to the left edge; a
        // rect smaller than fixedWidth gives a negative dx and the circle extends past it.
        float dx = (rect.width() - fixedWidth) / 2;
        float dy = (rect.height() - fixedHeight) / 2;
        RectF target = this.rect;
        target.left = rect.left + dx;
        target.top = rect.top + dy;
        target.right = rect.right - dx;
        target.bottom = rect.bottom - dy;
        updateOtherRect();
    }

    public void enforceMinSize() {
        if (rect.width() < minSize) {
            // The factor grows the width to exactly minSize. For example, a width of 40 with
            // minSize 84 scales by 2.1 about the center.
            scale(minSize / rect.width());
        }
    }

    public RectF getOtherRect() {
        return otherRect;
    }

    public float getRotation() {
        return rotation;
    }

    public Matrix getRotateMatrix() {
        // Rebuilt on every call into the same shared matrix, as a rotation by the negated angle
        // about the circle's current center.
        rotateMatrix.setRotate(-rotation, rect.centerX(), rect.centerY());
        return rotateMatrix;
    }

    public RectF getRect() {
        return rect;
    }

    /**
     * Scales about the circle's own center. rect is replaced by a new object rather than mutated,
     * so a RectF obtained earlier from getRect no longer follows the circle.
     */
    public void scale(float scale) {
        Matrix mat = new Matrix();
        mat.setScale(scale, scale, rect.centerX(), rect.centerY());
        RectF r = new RectF();
        mat.mapRect(r, rect);
        rect = r;
        updateOtherRect();
    }

    /**
     * A pure translation keeps otherRect's placement relative to the circle, so it is offset
     * directly instead of recomputed.
     */
    public void move(float dx, float dy) {
        rect.offset(dx, dy);
        otherRect.offset(dx, dy);
    }

    /**
     * On the first call, a matrix mapping beforeDraw onto afterDraw is built from a scale about
     * beforeDraw's center plus a shift between the two centers. It is inverted and composed after
     * originalMatrix, and rect is mapped through the result. The circle is then rebuilt from that
     * mapping's scale and center shift, which keeps it square. animateMatrix is overwritten with
     * the scale part, and originalMatrix is stored as baseMatrix for later calls.
     */
    public void applyTransform(RectF beforeDraw, RectF afterDraw, Matrix originalMatrix, Matrix animateMatrix, RectF tmpRect) {
        if (baseMatrix == null) {
            RectF r = new RectF();
            RectF beforeFaceRect = new RectF(rect);
            RectF afterFaceRect = new RectF(afterDraw);
            float scale = afterFaceRect.width() / beforeDraw.width();
            Matrix imageBaseMatrix = new Matrix();
            imageBaseMatrix.postScale(scale, scale, beforeDraw.centerX(), beforeDraw.centerY());
            imageBaseMatrix.postTranslate((afterFaceRect.centerX() - beforeDraw.centerX()), (afterFaceRect.centerY() - beforeDraw.centerY()));
            imageBaseMatrix.invert(imageBaseMatrix);
            Matrix m = new Matrix(originalMatrix);
            m.preConcat(imageBaseMatrix);
            m.mapRect(r, beforeFaceRect);
            // For example, if the composed matrix doubles the rect from 100 to 200px, scale is 2,
            // and dx, dy are how far the center moved.
            scale = r.width() / beforeFaceRect.width();
            float dx = r.centerX() - beforeFaceRect.centerX();
            float dy = r.centerY() - beforeFaceRect.centerY();
            animateMatrix.reset();
            animateMatrix.setScale(scale, scale, beforeFaceRect.centerX(), beforeFaceRect.centerY());
            animateMatrix.mapRect(r, beforeFaceRect);
            r.offset(dx, dy);
            rect = r;
            updateOtherRect();
            baseMatrix = new Matrix();
            baseMatrix.set(originalMatrix);
        } else {
            RectF r = new RectF();
            RectF beforeZoomRect = new RectF(rect);
            // This is the same object as baseMatrix, so the in-place inversion turns baseMatrix
            // itself into its inverse. The preConcat below therefore applies the change since the
            // last matrix, and the final set overwrites it with originalMatrix for the next call.
            Matrix invertedBaseMatrix = baseMatrix;
            invertedBaseMatrix.invert(invertedBaseMatrix);
            Matrix m = new Matrix(originalMatrix);
            m.preConcat(baseMatrix);
            m.mapRect(r, beforeZoomRect);
            float scale = r.width() / beforeZoomRect.width();
            float dx = r.centerX() - beforeZoomRect.centerX();
            float dy = r.centerY() - beforeZoomRect.centerY();
            animateMatrix.reset();
            animateMatrix.setScale(scale, scale, beforeZoomRect.centerX(), beforeZoomRect.centerY());
            animateMatrix.mapRect(r, beforeZoomRect);
            r.offset(dx, dy);
            rect = r;
            updateOtherRect();
            baseMatrix.set(originalMatrix);
        }
    }

    /**
     * Copies the values into the circle's own matrix. Once it is non-null, applyTransform skips
     * its first-time branch.
     */
    public void setBaseMatrix(Matrix baseMatrix) {
        if (this.baseMatrix == null) {
            this.baseMatrix = new Matrix();
        }
        this.baseMatrix.set(baseMatrix);
    }

    /**
     * 触摸事件产生的变换
     */
    public void scaleByTouch(float downX, float downY, float moveX, float moveY) {
        float faceC_X = rect.centerX();
        float faceC_Y = rect.centerY();
        float downOff_X = downX - faceC_X;
        float downOff_Y = downY - faceC_Y;
        float moveOff_X = moveX - faceC_X;
        float moveOff_Y = moveY - faceC_Y;
        double downRadius = Math.sqrt(downOff_X * downOff_X + downOff_Y * downOff_Y);
        double moveRadius = Math.sqrt(moveOff_X * moveOff_X + moveOff_Y * moveOff_Y);

        // The scale is the ratio of the pointer's current distance from the center to its distance
        // at touch-down. For example, 50px at down and 75px now gives 1.5, so a 200px circle would
        // become 300px. If the result would reach maxSize, the factor is clamped so the width
        // becomes exactly maxSize.
        float scale = (float) (moveRadius / downRadius);
        float afterScale_Width = rect.width() * scale;
        if (afterScale_Width >= maxSize)
            scale = maxSize / rect.width();

        scale(scale);
    }

    /**
     * 通过计算得出副矩形
     */
    public final void updateOtherRect() {
        double R = rect.width() / 2f;
        // x1 = R(1 − sin 45°) is the inset from the bounding box corner to the point on the circle
        // at 45°. For example, R 100 gives x1 ≈ 29.3, so otherRect is a 2·radius square centered
        // on the ring's lower-right point.
        float x1 = (float) (R - Math.sin(Math.PI / 4) * R);
        float y1 = x1;
        otherRect.left = rect.right - x1 - radius;
        otherRect.top = rect.bottom - y1 - radius;
        otherRect.right = rect.right - x1 + radius;
        otherRect.bottom = rect.bottom - y1 + radius;
        Log.i("SexyBean", "countOtherRect: RADIUS = " + radius);
    }

    public void draw(Canvas canvas, RectF rect, RectF tmpRect) {
        // The clip to tmpRect and the rotation are both undone by restoreToCount, so neither leaks
        // into later drawing on the canvas.
        int sc = canvas.save();
        canvas.clipRect(tmpRect);
        RectF faceRect = getRect();
        float angle = getRotation();

        canvas.rotate(angle, faceRect.centerX(), faceRect.centerY());
        float l = faceRect.centerX();
        float t = faceRect.centerY();
        float r = faceRect.width() / 2f;
        //绘制圆
        canvas.drawCircle(l, t, r, paint);
        //绘制园点
        canvas.drawCircle(l, t, innerRadius, innerPaint);
        canvas.restoreToCount(sc);
    }

    public void onVisibilityChanged(boolean visibility) {

    }
}
