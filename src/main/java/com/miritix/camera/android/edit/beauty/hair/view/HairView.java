/*
 * Holds the photo, a full-size ARGB mask whose alpha marks the hair, and a cached coloured result.
 * intAutoHairBitmap has to come first: it sizes an empty mask, clears the strokes and starts
 * segmentation, and the callback then fills the mask. Colour, intensity, strokes, undo and redo
 * all change state and call refresh, which drops the cache so that onDraw rebuilds it through
 * getApplyBitmap and colorize. Touch painting works only after setPantingEnable(true), which
 * snapshots the mask that undo and resetState(false) rely on.
 */
package com.miritix.camera.android.edit.beauty.hair.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.miritix.camera.android.TimeMachine.utils.ImageEffectHelper;
import com.miritix.camera.android.TimeMachine.utils.SegmentCallback;
import com.miritix.camera.android.edit.beauty.hair.HairEditFragment;
import com.miritix.camera.android.edit.beauty.hair.bean.HairPathItem;
import com.miritix.camera.android.edit.beauty.hair.utils.HairPositionListener;
import com.miritix.camera.android.edit.sticker.function.OperationStack;

import java.lang.ref.WeakReference;

/**
 * Hair colouring: the chosen colour tints the photo where the hair mask is set, keeping each
 * pixel's lightness; the intensity raises the tint from half to full strength. In brush mode the
 * mask is painted and erased by touch, with undo and redo of the strokes of that session.
 */
public class HairView extends View {

    private HairEditFragment outListener;
    private HairPositionListener strokeListener;
    private Bitmap srcBitmap;
    private Bitmap maskBitmap;
    /**
     * The mask as it was when painting was enabled. Erase strokes clear pixels for good, so undo
     * and resetState(false) start again from a copy of this snapshot.
     */
    private Bitmap sessionMask;
    /**
     * A null value means the coloured photo is rebuilt on the next draw.
     */
    private Bitmap resultBitmap;
    /**
     * 0 means no colour is chosen, so a colour int of 0 (transparent black) also reads as none.
     */
    private int color;
    private int intensity;
    private boolean showOriginal;
    private boolean paintingEnabled;
    private boolean erasing;
    private Path currentPath;
    /**
     * lastX and lastY hold the previous touch point in photo pixels, not view pixels.
     */
    private float lastX;
    private float lastY;
    private final OperationStack<HairPathItem> strokes = new OperationStack<>();
    /**
     * Maps photo pixels to the view with a centred fit; its inverse maps touches back to mask
     * pixels.
     */
    private final Matrix displayMatrix = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint drawPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public HairView(Context context) {
        this(context, null);
    }

    public HairView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Draw strokes are opaque white, which sets mask alpha to 255; the erase paint's CLEAR
        // mode zeroes the pixels under its stroke whatever its colour.
        for (Paint paint : new Paint[] { drawPaint, erasePaint }) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setColor(Color.WHITE);
        }
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public void setOutListner(HairEditFragment listener) {
        outListener = listener;
    }

    public void setStrokenChangeListener(HairPositionListener listener) {
        strokeListener = listener;
    }

    /**
     * Takes the photo and builds the automatic mask from the hair model's segmentation (its red
     * channel is the hair score), then tells the fragment to hide its loading view.
     */
    public void intAutoHairBitmap(Bitmap bitmap) {
        srcBitmap = bitmap;
        // A new ARGB_8888 bitmap starts fully transparent, so no pixel counts as hair until
        // segmentation fills the mask or the user paints.
        maskBitmap = bitmap == null ? null : Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        sessionMask = null;
        strokes.clear();
        color = 0;
        resultBitmap = null;
        updateMatrix();
        invalidate();
        // The helper gets only a weak reference; the autoHairListener field keeps the callback
        // reachable for as long as the view lives.
        ImageEffectHelper.segmentHair(bitmap, new WeakReference<SegmentCallback>(autoHairListener));
    }

    private final SegmentCallback autoHairListener = new SegmentCallback() {
        @Override
        public void onResult(Bitmap segment) {
            if (segment != null && maskBitmap != null) {
                Paint redToAlpha = new Paint(Paint.FILTER_BITMAP_FLAG);
                // Each ColorMatrix row is R, G, B, A, offset. The first three rows output 255
                // (white) and the alpha row copies the segment's red, so a hair score of 200
                // becomes white with alpha 200 in the mask.
                redToAlpha.setColorFilter(new ColorMatrixColorFilter(new float[] {
                        0, 0, 0, 0, 255, 0, 0, 0, 0, 255, 0, 0, 0, 0, 255, 1, 0, 0, 0, 0 }));
                new Canvas(maskBitmap).drawBitmap(segment, 0, 0, redToAlpha);
                refresh();
            }
            // The loading view is hidden even when no segment came back, so it never stays up.
            if (outListener != null) {
                outListener.hideLoading();
            }
        }
    };

    public void changeColor(int color) {
        this.color = color;
        // Picking a colour also leaves compare mode, so the new colour shows at once.
        showOriginal = false;
        refresh();
    }

    public void resetAlphaMatrix(int intensity) {
        this.intensity = intensity;
        refresh();
    }

    public void setPantingEnable(boolean enable) {
        paintingEnabled = enable;
        if (enable && maskBitmap != null) {
            // With no mask, the previous snapshot, if any, is left as it is.
            sessionMask = maskBitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
    }

    public void switchToDraw() {
        erasing = false;
    }

    public void switchToErase() {
        erasing = true;
    }

    /**
     * Keeps the painted mask and forgets the strokes of this session.
     */
    public void resetPath() {
        strokes.clear();
        sessionMask = null;
        notifyStrokes();
    }

    /**
     * Ends the brush session; without keep the mask goes back to how the session found it.
     */
    public void resetState(boolean keep) {
        if (!keep && sessionMask != null) {
            // Restores a copy, so strokes drawn later don't alter the snapshot. This step must
            // come before resetPath, which nulls sessionMask.
            maskBitmap = sessionMask.copy(Bitmap.Config.ARGB_8888, true);
        }
        resetPath();
        refresh();
    }

    public void undo() {
        // Without the snapshot the mask can't be rebuilt, so undo does nothing.
        if (strokes.getUndoStack().isEmpty() || sessionMask == null) {
            return;
        }
        strokes.pushRedo(strokes.popUndo());
        // The mask is rebuilt as snapshot plus the remaining strokes; for strokes A, B, C, undo
        // leaves snapshot + A + B with C waiting for redo.
        maskBitmap = sessionMask.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(maskBitmap);
        for (HairPathItem item : strokes.getUndoStack()) {
            item.draw(canvas);
        }
        notifyStrokes();
        refresh();
    }

    public void redo() {
        if (strokes.getRedoStack().isEmpty() || maskBitmap == null) {
            return;
        }
        HairPathItem item = strokes.popRedo();
        strokes.pushUndo(item);
        // The current mask always equals snapshot plus the undo stack, so redo just draws the one
        // stroke on top of it.
        item.draw(new Canvas(maskBitmap));
        notifyStrokes();
        refresh();
    }

    /**
     * The coloured photo; the photo itself while no colour is chosen.
     */
    public Bitmap getApplyBitmap() {
        if (srcBitmap == null || color == 0) {
            return srcBitmap;
        }
        if (resultBitmap == null) {
            // strength = 0.5 + intensity / 200; intensity 0 gives 0.5 (alpha 128), 50 gives 0.75
            // (alpha 191) and 100 gives 1.0 (alpha 255).
            resultBitmap = colorize(srcBitmap, maskBitmap, color, 0.5f + intensity / 200f);
        }
        return resultBitmap;
    }

    static Bitmap colorize(Bitmap src, Bitmap mask, int color, float strength) {
        float[] m = new float[20];
        float[] rgb = { Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f };
        for (int row = 0; row < 3; row++) {
            // Each output channel is twice the chosen channel times the pixel's luma (0.299 R +
            // 0.587 G + 0.114 B). With pure red and a grey pixel of 128, red is 2 × 128 = 256,
            // clamped to 255, and green and blue are 0. Mid-grey takes the full colour, darker
            // hair stays darker and brighter hair saturates.
            m[row * 5] = 0.299f * rgb[row] * 2;
            m[row * 5 + 1] = 0.587f * rgb[row] * 2;
            m[row * 5 + 2] = 0.114f * rgb[row] * 2;
        }
        // Index 18 is the alpha row's alpha weight, so the photo's alpha passes through unchanged.
        m[18] = 1;
        Bitmap tinted = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas tintCanvas = new Canvas(tinted);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(m)));
        tintCanvas.drawBitmap(src, 0, 0, paint);
        Paint maskPaint = new Paint();
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        // DST_IN keeps the tinted pixels only as far as the mask alpha reaches, so outside the
        // hair the tinted layer is transparent.
        tintCanvas.drawBitmap(mask, 0, 0, maskPaint);
        Bitmap result = src.copy(Bitmap.Config.ARGB_8888, true);
        Paint alphaPaint = new Paint();
        alphaPaint.setAlpha(Math.round(strength * 255));
        // The masked tint is laid over an untouched copy of the photo at the strength alpha, which
        // blends it with the original lightness.
        new Canvas(result).drawBitmap(tinted, 0, 0, alphaPaint);
        return result;
    }

    public void showOriginalBitmap() {
        showOriginal = true;
        invalidate();
    }

    public void showEffect() {
        showOriginal = false;
        invalidate();
    }

    public void reset() {
        color = 0;
        intensity = 0;
        showOriginal = false;
        paintingEnabled = false;
        erasing = false;
        strokes.clear();
        if (maskBitmap != null) {
            // Clears the automatic hair mask as well; it stays empty until intAutoHairBitmap runs
            // again.
            maskBitmap.eraseColor(Color.TRANSPARENT);
        }
        resultBitmap = null;
        invalidate();
    }

    public void onDestroy() {
        srcBitmap = null;
        maskBitmap = null;
        sessionMask = null;
        resultBitmap = null;
    }

    private void refresh() {
        resultBitmap = null;
        invalidate();
    }

    private void notifyStrokes() {
        if (strokeListener != null) {
            strokeListener.onPositionChanged(strokes.getUndoStack().size(), strokes.getRedoStack().size());
        }
    }

    private void updateMatrix() {
        displayMatrix.reset();
        // Before layout the view size is 0 and the matrix stays identity; onSizeChanged computes
        // it again once the size is known.
        if (srcBitmap != null && getWidth() > 0 && getHeight() > 0) {
            displayMatrix.setRectToRect(new RectF(0, 0, srcBitmap.getWidth(), srcBitmap.getHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap bitmap = showOriginal ? srcBitmap : getApplyBitmap();
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, displayMatrix, bitmapPaint);
        }
    }

    /**
     * Brush strokes, in photo pixels; the brush is 24 dp wide on screen.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!paintingEnabled || maskBitmap == null) {
            return false;
        }
        // Touches are converted to photo pixels through the inverted display matrix, so strokes
        // land on the full-size mask.
        float[] point = { event.getX(), event.getY() };
        Matrix toBitmap = new Matrix();
        displayMatrix.invert(toBitmap);
        toBitmap.mapPoints(point);
        Paint paint = erasing ? erasePaint : drawPaint;
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            // The 24 dp width is converted to photo pixels; at density 3 that is 72 view px, and
            // on a photo shown at half size it becomes 144 mask px.
            paint.setStrokeWidth(toBitmap.mapRadius(24 * getResources().getDisplayMetrics().density));
            currentPath = new Path();
            currentPath.moveTo(point[0], point[1]);
            // A zero-length segment lets a simple tap leave a round dot, thanks to the round cap.
            currentPath.lineTo(point[0], point[1]);
            break;
        case MotionEvent.ACTION_MOVE:
            if (currentPath != null) {
                // The previous point is the control point and the midpoint is the end, which
                // smooths the line between touch samples.
                currentPath.quadTo(lastX, lastY, (lastX + point[0]) / 2, (lastY + point[1]) / 2);
            }
            break;
        // Any other action, including up and cancel, ends the stroke.
        default:
            if (currentPath != null) {
                currentPath.lineTo(point[0], point[1]);
                // The paint is copied so that a later width or mode change doesn't alter a stored
                // stroke when undo or redo replays it.
                HairPathItem item = new HairPathItem(currentPath, new Paint(paint));
                item.draw(new Canvas(maskBitmap));
                strokes.pushUndo(item);
                // A new stroke makes the redo history invalid.
                strokes.clearRedo();
                currentPath = null;
                notifyStrokes();
                refresh();
            }
            break;
        }
        lastX = point[0];
        lastY = point[1];
        return true;
    }
}
