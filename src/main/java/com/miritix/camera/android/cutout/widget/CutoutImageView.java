/*
 * Keeps a list of strokes in photo pixel coordinates and rebuilds an alpha mask the photo's size
 * by replaying them after every change, which makes undo and redo plain list moves. Drawing shows
 * the photo dimmed, then, in an offscreen layer, the photo again cut by the mask with DST_IN.
 * Touch points and stroke width go through the inverse of the fit matrix, so the mask stays right
 * at any view size.
 */
package com.miritix.camera.android.cutout.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.miritix.camera.android.cutout.helper.LoadStateListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Manual cut-out: the photo is shown dimmed, with the part to keep at full strength. The brush
 * (type 1) adds what a stroke covers to the kept part and the eraser (type 0) takes it away. Each
 * stroke is one undo step; onCombinedBitmap hands the kept part, transparent elsewhere, to the
 * listener's onResult.
 */
public class CutoutImageView extends View {
    /** Stroke width in view pixels. */
    private static final float STROKE_WIDTH = 40f;

    private Bitmap imageBitmap;
    /**
     * Same size as the photo; only its alpha matters, and it is opaque where the photo is kept.
     */
    private Bitmap maskBitmap;
    private Canvas maskCanvas;
    private final Matrix imageMatrix = new Matrix();
    private final Matrix inverseMatrix = new Matrix();
    private final List<Stroke> strokes = new ArrayList<>();
    /**
     * Strokes taken off by undo, the most recent at the end; any new stroke empties it.
     */
    private final List<Stroke> undone = new ArrayList<>();
    private Stroke currentStroke;
    /**
     * 1 means brush and any other value means eraser, since a new stroke tests only cutoutType ==
     * 1.
     */
    private int cutoutType = 1;
    private LoadStateListener listener;
    private final Paint imagePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * Alpha 80 of 255 dims the full photo that shows under the kept part.
     */
    private final Paint dimPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * DST_IN keeps what is already drawn only where the mask is opaque, cutting the photo to the
     * kept area.
     */
    private final Paint maskPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    private static class Stroke {
        final Path path = new Path();
        final boolean brush;
        final float width;

        Stroke(boolean brush, float width) {
            this.brush = brush;
            this.width = width;
        }
    }

    public CutoutImageView(Context context) {
        this(context, null);
    }

    public CutoutImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dimPaint.setAlpha(80);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    public void setOnImageChangeListener(LoadStateListener listener) {
        this.listener = listener;
    }

    /** 1 brush (keep), 0 eraser. */
    public void setCutoutType(int type) {
        cutoutType = type;
    }

    /**
     * Shows the photo. With clearMask the kept part and the history start empty; otherwise the
     * strokes so far are drawn again over the new photo.
     */
    public void setImageBitmap(Bitmap bitmap, boolean clearMask) {
        if (listener != null) {
            listener.onStart();
        }
        imageBitmap = bitmap;
        if (clearMask) {
            strokes.clear();
            undone.clear();
        }
        if (bitmap != null) {
            // A fresh mask sized to the new photo. With clearMask false the old strokes are
            // replayed at the same pixel coordinates, so on a photo of another size they land at
            // those pixels.
            maskBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            maskCanvas = new Canvas(maskBitmap);
            redrawMask();
        } else {
            maskBitmap = null;
            maskCanvas = null;
        }
        // The fit follows the new photo. Before the view has a size the matrix stays identity
        // until onSizeChanged.
        updateMatrix();
        if (listener != null) {
            listener.onLoadSuccess();
            listener.onProgress(canUndo());
        }
        invalidate();
    }

    /** The bitmap scaled to fit inside width x height, keeping its ratio. */
    public Bitmap createScaledBitmap(Bitmap bitmap, int width, int height) {
        // Fits inside and may enlarge: 4000 x 3000 into 1080 x 1920 gives scale min(0.27, 0.64) =
        // 0.27 and a 1080 x 810 bitmap.
        float scale = Math.min(1f * width / bitmap.getWidth(), 1f * height / bitmap.getHeight());
        int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }

    public boolean canUndo() {
        return !strokes.isEmpty();
    }

    public boolean canRedo() {
        return !undone.isEmpty();
    }

    public void undo() {
        if (canUndo()) {
            undone.add(strokes.remove(strokes.size() - 1));
            onStrokesChanged();
        }
    }

    public void redo() {
        if (canRedo()) {
            strokes.add(undone.remove(undone.size() - 1));
            onStrokesChanged();
        }
    }

    /**
     * The photo with only the kept part visible, at the photo's size, through onResult; a photo
     * with nothing kept ends with onFinish.
     */
    public void onCombinedBitmap() {
        if (listener == null) {
            return;
        }
        // An all-transparent mask would give an empty picture, so onFinish is sent instead of
        // onResult.
        if (imageBitmap == null || !hasKeptPixels()) {
            listener.onFinish();
            return;
        }
        Bitmap result = Bitmap.createBitmap(imageBitmap.getWidth(), imageBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(imageBitmap, 0, 0, imagePaint);
        // The same DST_IN pass as on screen, at the photo's own size instead of the view's.
        canvas.drawBitmap(maskBitmap, 0, 0, maskPaint);
        listener.onResult(result);
    }

    public void onDestory() {
        // The listener is dropped first, so nothing is reported during teardown.
        listener = null;
        strokes.clear();
        undone.clear();
        imageBitmap = null;
        maskBitmap = null;
        maskCanvas = null;
    }

    private boolean hasKeptPixels() {
        int w = maskBitmap.getWidth();
        int h = maskBitmap.getHeight();
        int[] row = new int[w];
        for (int y = 0; y < h; y++) {
            // Reading one row at a time keeps the buffer at one row of ints, and the scan stops at
            // the first pixel that is not transparent.
            maskBitmap.getPixels(row, 0, w, 0, y, w, 1);
            for (int c : row) {
                if (Color.alpha(c) != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    private void onStrokesChanged() {
        redrawMask();
        if (listener != null) {
            listener.onProgress(canUndo());
        }
        invalidate();
    }

    private void redrawMask() {
        if (maskCanvas == null) {
            return;
        }
        // The mask is cleared to fully transparent and every stroke replayed in order, so an erase
        // removes what earlier strokes added and later brush strokes add it back.
        maskCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        for (Stroke stroke : strokes) {
            drawStroke(stroke);
        }
    }

    private void drawStroke(Stroke stroke) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(stroke.width);
        paint.setColor(Color.BLACK);
        if (!stroke.brush) {
            // CLEAR makes the stroked pixels transparent, taking them out of the kept part, so the
            // black colour has no effect on eraser strokes.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }
        maskCanvas.drawPath(stroke.path, paint);
    }

    private void updateMatrix() {
        imageMatrix.reset();
        if (imageBitmap != null && getWidth() > 0 && getHeight() > 0) {
            // CENTER keeps the ratio and centres the photo: a 2000 x 1000 photo in a 1000 x 1000
            // view scales by 0.5 and sits 250 pixels down.
            imageMatrix.setRectToRect(new RectF(0, 0, imageBitmap.getWidth(), imageBitmap.getHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        // The inverse maps touch points back into photo pixels; with no photo or no size both
        // matrices are identity.
        imageMatrix.invert(inverseMatrix);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (imageBitmap == null) {
            return;
        }
        canvas.drawBitmap(imageBitmap, imageMatrix, dimPaint);
        // The layer confines DST_IN to the second photo draw; without it the mask would also cut
        // the dimmed photo beneath.
        int layer = canvas.saveLayer(null, null);
        canvas.drawBitmap(imageBitmap, imageMatrix, imagePaint);
        canvas.drawBitmap(maskBitmap, imageMatrix, maskPaint);
        canvas.restoreToCount(layer);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || maskCanvas == null) {
            // Returning false declines the gesture while the view is disabled or no photo is
            // loaded.
            return false;
        }
        float[] point = { event.getX(), event.getY() };
        inverseMatrix.mapPoints(point);
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            // The width is given in view pixels and stored in photo pixels: at a fit scale of 0.5,
            // 40 becomes 80.
            currentStroke = new Stroke(cutoutType == 1, inverseMatrix.mapRadius(STROKE_WIDTH));
            currentStroke.path.moveTo(point[0], point[1]);
            // A tap without a move still marks a dot.
            currentStroke.path.lineTo(point[0] + 0.1f, point[1]);
            // The stroke is added at once so the dot shows before any move, and the redo history
            // is dropped.
            strokes.add(currentStroke);
            undone.clear();
            onStrokesChanged();
            break;
        case MotionEvent.ACTION_MOVE:
            if (currentStroke != null) {
                currentStroke.path.lineTo(point[0], point[1]);
                // Each move replays every stroke into the mask.
                onStrokesChanged();
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            currentStroke = null;
            break;
        default:
            break;
        }
        return true;
    }
}
