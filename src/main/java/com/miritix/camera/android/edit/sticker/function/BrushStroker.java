/*
 * Maintains an erase mask bitmap for a sticker and the brush strokes that cut into it or paint it
 * back. setEnabled(Bitmap) fills the mask opaque red and builds a scratch copy plus two paints. A
 * stroke then runs beginStroke, any number of extendLine calls, and extendCurve, which composites
 * the stroke into the mask and pushes it as a DrawOperation on the undo stack. Touch points are
 * kept in drawRect-relative units, and every draw scales the canvas by the bitmap-to-rect ratio.
 * In line mode the path is sampled into short segments that are flushed to the mask in batches,
 * while path mode draws the whole quad path.
 */
package com.miritix.camera.android.edit.sticker.function;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BlurMaskFilter;
import android.graphics.BlurMaskFilter.Blur;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PorterDuff;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.edit.sticker.operation.DrawOperation;
import com.miritix.camera.android.edit.sticker.operation.LinesOperation;
import com.miritix.camera.android.edit.sticker.operation.PathOperation;
import com.miritix.camera.android.util.DensityUtil;

public class BrushStroker {

    /**
     * Brush width bounds in pixels, taken from the application's density once at class load;
     * setStrokePercent interpolates between them.
     */
    public static final int MIN_WIDTH = DensityUtil.dpToPx(CameraApp.getApplication(), 1f);
    public static final int MAX_WIDTH = DensityUtil.dpToPx(CameraApp.getApplication(), 24f);

    /**
     * Chooses between drawing currentPath directly with pathPaint (true) and sampling it into line
     * segments drawn with the blurred linePaint (false).
     */
    public boolean usePathMode = true;
    /**
     * Quad path of the stroke in progress, in drawRect-relative coordinates; extendCurve replaces
     * it with a new empty Path when the stroke ends.
     */
    public Path currentPath;
    public PathMeasure pathMeasure;
    /**
     * Length of currentPath already sampled into linePoints; sampleLinePoints starts its next
     * sample from here.
     */
    public float pathLength;
    /**
     * Sampled segments stored as x0,y0,x1,y1 groups, four floats per segment, or null when nothing
     * has been sampled.
     */
    public float[] linePoints;
    /**
     * Index of the first float in linePoints not yet flushed into sourceBitmap by extendLine; the
     * segments before it are already part of the mask.
     */
    public int linePointsOffset;
    /**
     * Previous touch point, used as the control point of the next quad segment.
     */
    public float lastX;
    public float lastY;
    public int strokePercent = 50;
    public float strokeWidth;
    /**
     * Scratch bitmap that holds sourceBitmap plus the stroke in progress; it is cleared and
     * rebuilt from sourceBitmap before each redraw.
     */
    public Canvas backupCanvas;
    public Bitmap backupBitmap;
    /**
     * Mask bitmap that accumulates committed strokes; only its alpha matters when maskPaint
     * composites it with DST_IN.
     */
    public Bitmap sourceBitmap;
    public Canvas sourceCanvas;
    public Paint linePaint;
    public Paint pathPaint;
    public BlurMaskFilter blurFilter;
    /**
     * Shared DST_OUT mode: a stroke drawn with it removes alpha from the mask instead of painting
     * red.
     */
    public Xfermode eraseXfermode;
    public Paint maskPaint;
    public OperationStack<DrawOperation> operations;
    public boolean enabled;
    /**
     * Counted in floats of linePoints, so the default of 400 means 100 segments per flush.
     */
    public int batchSize; // Buffered line coordinates before they are flushed to the bitmaps

    public BrushStroker() {
        this(400);
    }

    public BrushStroker(int bSize) {
        batchSize = bSize;
        operations = new OperationStack<>();
    }

    public void refreshWidth() {
        if (isEnabled()) {
            updateStrokeWidth();
        }
    }

    /**
     * Maps a percentage onto the width range: with MIN_WIDTH 2 and MAX_WIDTH 48, a value of 50
     * gives 2 + 0.5 * 46 = 25. Only the stored width changes; the paints pick it up after
     * refreshWidth or updateStrokeWidth. The call is ignored while disabled.
     */
    public void setStrokePercent(int p) {
        if (isEnabled()) {
            strokePercent = p;
            float delta = (MIN_WIDTH + strokePercent / 100f * (MAX_WIDTH - MIN_WIDTH));
            setStrokeWidth(delta);
        }
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    /**
     * Ignored while disabled, so a width set before setEnabled(Bitmap) does not survive that call.
     */
    public void setStrokeWidth(float width) {
        if (isEnabled()) {
            strokeWidth = width;
        }
    }

    public int getStrokePercent() {
        return strokePercent;
    }

    public void ensureEnabled() {
        if (!isEnabled()) {
        }
    }

    public boolean canUndo() {
        return operations.getUndoStack().size() != 0;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enable) {
        enabled = enable;
    }

    /**
     * Draws one operation straight onto the mask, undoing the rect-to-bitmap scale so rect
     * coordinates land on bitmap pixels. For example, a 1000 px wide rect over a 500 px bitmap
     * gives scaleX 2 and a canvas scale of 0.5.
     */
    public Bitmap applyOperation(RectF drawRect, DrawOperation operation) {
        float scaleX = drawRect.width() / sourceBitmap.getWidth();
        float scaleY = drawRect.height() / sourceBitmap.getHeight();
        sourceCanvas.save();
        sourceCanvas.scale(1 / scaleX, 1 / scaleY, 0, 0);
        operation.draw(sourceCanvas);
        sourceCanvas.restore();
        return sourceBitmap;
    }

    public void setUsePathMode(boolean usePath) {
        usePathMode = usePath;
    }

    public boolean isUsePathMode() {
        return usePathMode;
    }

    public boolean isRedoEmpty() {
        return operations.getRedoStack().isEmpty();
    }

    public boolean isUndoEmpty() {
        return operations.getUndoStack().isEmpty();
    }

    /**
     * Moves the top redo operation back onto the undo stack and draws it onto the mask; nothing
     * happens when the redo stack is empty.
     */
    public void redo(RectF drawRect) {
        if (!operations.getRedoStack().isEmpty()) {
            DrawOperation operation = operations.popRedo();
            operations.pushUndo(operation);
            float scaleX = drawRect.width() / sourceBitmap.getWidth();
            float scaleY = drawRect.height() / sourceBitmap.getHeight();
            sourceCanvas.save();
            sourceCanvas.scale(1 / scaleX, 1 / scaleY, 0, 0);
            operation.draw(sourceCanvas);
            sourceCanvas.restore();
        }
    }

    /**
     * Replays one operation into a separate bitmap rather than the mask. A null target gets a new
     * bitmap the size of sourceBitmap filled opaque red, the same start state setEnabled gives the
     * mask, so replaying a stack from null rebuilds a mask from scratch. A null operation returns
     * that bitmap untouched.
     */
    public Bitmap applyOperationTo(RectF drawRect, Bitmap targetBitmap, DrawOperation operation) {
        Canvas targetCanvas = null;

        if (targetBitmap == null) {
            targetBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(),
                    Bitmap.Config.ARGB_8888);
            targetCanvas = new Canvas(targetBitmap);
            targetCanvas.drawColor(Color.RED);
        }
        else {
            targetCanvas = new Canvas(targetBitmap);
        }

        if (operation != null) {
            float scaleX = drawRect.width() / sourceBitmap.getWidth();
            float scaleY = drawRect.height() / sourceBitmap.getHeight();
            targetCanvas.save();
            targetCanvas.scale(1 / scaleX, 1 / scaleY, 0, 0);
            operation.draw(targetCanvas);
            targetCanvas.restore();
        }

        return targetBitmap;
    }

    public OperationStack<DrawOperation> getOperations() {
        return operations;
    }

    public Bitmap getSourceBitmap() {
        return sourceBitmap;
    }

    /**
     * Replaces the mask contents with the given bitmap; CLEAR zeroes every pixel first so
     * transparent areas of the input do not keep the old mask alpha.
     */
    public void restoreBitmap(Bitmap bitmap) {
        sourceCanvas.drawColor(Color.RED, PorterDuff.Mode.CLEAR);
        sourceCanvas.drawBitmap(bitmap, 0, 0, null);
    }

    /**
     * Drops the history, buffers, paints and bitmap references and returns to path mode and the
     * disabled state; setEnabled(Bitmap) must run again before any further drawing.
     */
    public void release() {
        operations.clear();
        currentPath = null;
        pathMeasure = null;
        pathLength = 0;
        linePoints = null;
        backupCanvas = null;
        backupBitmap = null;
        linePaint = null;
        pathPaint = null;
        maskPaint = null;
        linePointsOffset = 0;
        sourceBitmap = null;
        setUsePathMode(true);
        setEnabled(false);
    }

    /**
     * Removes the latest operation from the undo stack without touching either bitmap; redrawAll
     * replays what remains.
     */
    public boolean undo() {
        if (canUndo()) {
            operations.popUndo();
            return true;
        }
        return false;
    }

    /**
     * With no stroke in progress the mask itself is drawn into the source rect. Otherwise the
     * scratch bitmap is rebuilt with the pending stroke and drawn, so the canvas previews the
     * stroke before extendCurve commits it. maskPaint's DST_IN keeps canvas pixels only where the
     * mask has alpha.
     */
    public void draw(Canvas canvas, RectF source, RectF target) {
        if (isEnabled()) {
            if (currentPath.isEmpty() && linePoints == null) {
                // if not draw, then draw origin;
                canvas.drawBitmap(sourceBitmap, null, source, maskPaint);
            }
            else {
                redrawWithStroke(target);
                canvas.drawBitmap(backupBitmap, null, source, maskPaint);
            }
        }

    }

    /**
     * Draws the mask at the origin only once some operation exists in the undo history.
     */
    public void draw(Canvas canvas) {
        if (canUndo()) {
            canvas.drawBitmap(sourceBitmap, 0, 0, maskPaint);
        }
    }

    /**
     * Rebuilds the scratch bitmap as the mask plus the pending stroke. In line mode only the
     * floats from linePointsOffset on are drawn, since extendLine has already flushed the earlier
     * ones into sourceBitmap.
     */
    public final void redrawWithStroke(RectF targetRect) {
        backupCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        backupCanvas.drawBitmap(sourceBitmap, 0, 0, null);
        if (isUsePathMode()) {
            float sourceScaleX = targetRect.width() / sourceBitmap.getWidth();
            float sourceScaleY = targetRect.height() / sourceBitmap.getHeight();
            backupCanvas.save();
            backupCanvas.scale(1 / sourceScaleX, 1 / sourceScaleY, 0, 0);
            backupCanvas.drawPath(currentPath, pathPaint);
            backupCanvas.restore();
        }
        else if (linePoints != null) {
            float sourceScaleX = targetRect.width() / sourceBitmap.getWidth();
            float sourceScaleY = targetRect.height() / sourceBitmap.getHeight();
            int count = linePoints.length - linePointsOffset;
            backupCanvas.save();
            backupCanvas.scale(1 / sourceScaleX, 1 / sourceScaleY, 0, 0);
            backupCanvas.drawLines(linePoints, linePointsOffset, count, linePaint);
            backupCanvas.restore();
        }
    }

    /**
     * Samples the stretch of the path between fromLen and its end every 2 units and appends the
     * result to linePoints as joined segments. For a 6 unit stretch, step is 3 and the array holds
     * (3 + 1) * 4 - 4 = 12 floats. Points at 0, 2, 4 and 6 become the segments p0-p1, p1-p2 and
     * p2-p3, because end points are written once and inner points twice.
     */
    public void sampleLinePoints(PathMeasure pathMeasure, Path path, float fromLen) {
        pathMeasure.setPath(path, false);
        float totalLen = pathMeasure.getLength();
        float delta = totalLen - fromLen;
        int step = (int)(delta / 2);
        // Under 2 units nothing is sampled and pathLength stays where it was, so the short tail is
        // picked up on the next call.
        if (step > 0) {
            float[] arr = new float[(step + 1) * 4 - 4];
            float[] current = new float[2];
            int c = 0;
            for (int i = 0; i <= step; i++) {
                pathMeasure.getPosTan(fromLen + i * delta / step, current, null);
                if (i == 0 || i == step) {
                    arr[c++] = current[0];
                    arr[c++] = current[1];
                }
                else {
                    arr[c++] = current[0];
                    arr[c++] = current[1];
                    arr[c++] = current[0];
                    arr[c++] = current[1];
                }
            }
            pathLength = totalLen;
            if (linePoints == null) {
                linePoints = arr;
            }
            else {
                // Grows by copying into a new array; existing floats keep their indices, so
                // linePointsOffset stays valid.
                float[] newArr = new float[linePoints.length + arr.length];
                System.arraycopy(linePoints, 0, newArr, 0, linePoints.length);
                System.arraycopy(arr, 0, newArr, linePoints.length, arr.length);
                linePoints = newArr;
            }
        }
    }

    /**
     * Rebuilds the mask from scratch: it is filled opaque red, then every operation on the undo
     * stack is replayed in the stack's list order.
     */
    public void redrawAll(RectF drawRect) {
        sourceCanvas.drawColor(Color.RED);
        float scaleX = drawRect.width() / sourceBitmap.getWidth();
        float scaleY = drawRect.height() / sourceBitmap.getHeight();
        for (int i = 0, N = operations.getUndoStack().size(); i < N; i++) {
            DrawOperation op = operations.getUndoStack().get(i);
            sourceCanvas.save();
            sourceCanvas.scale(1 / scaleX, 1 / scaleY, 0, 0);
            op.draw(sourceCanvas);
            sourceCanvas.restore();
        }
    }

    /**
     * Pushes strokeWidth into both paints. The blur filter is rebuilt because its radius is a
     * quarter of the width, for example 6 for a 24 px stroke.
     */
    public void updateStrokeWidth() {
        if (isEnabled()) {
            pathPaint.setStrokeWidth(getStrokeWidth());
            linePaint.setStrokeWidth(getStrokeWidth());
            blurFilter = new BlurMaskFilter(getStrokeWidth() / 4, Blur.OUTER);
            linePaint.setMaskFilter(blurFilter);
        }
    }

    public final void resetLinePoints() {
        linePoints = null;
        pathLength = 0;
        linePointsOffset = 0;
    }

    /**
     * Enables only once: it fills the given bitmap opaque red as the full mask, copies it as the
     * scratch bitmap and builds the paints. setEnabled(true) comes first because setStrokeWidth is
     * ignored while disabled. The start width uses integer division of the sum of the two bounds,
     * and a second call while enabled changes nothing.
     */
    public void setEnabled(Bitmap bitmap) {
        if (!isEnabled()) {
            setEnabled(true);
            setStrokeWidth((MIN_WIDTH + MAX_WIDTH) / 2);
            currentPath = new Path();
            pathMeasure = new PathMeasure();
            pathLength = 0;
            linePoints = null;
            sourceBitmap = bitmap;
            sourceCanvas = new Canvas(sourceBitmap);
            sourceCanvas.drawColor(Color.RED);

            backupBitmap = sourceBitmap.copy(Config.ARGB_8888, true);
            backupCanvas = new Canvas(backupBitmap);

            eraseXfermode = new PorterDuffXfermode(Mode.DST_OUT);
            blurFilter = new BlurMaskFilter(getStrokeWidth() / 4, Blur.OUTER);
            linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setStrokeWidth(getStrokeWidth());
            linePaint.setMaskFilter(blurFilter);
            linePaint.setDither(true);
            linePaint.setStrokeCap(Paint.Cap.BUTT);
            linePaint.setColor(Color.RED);
            // linePaint erases at alpha 160 with a soft outer blur, so line-mode strokes cut only
            // partly through the mask; pathPaint stays fully opaque and uses round caps.
            linePaint.setAlpha(160);
            linePaint.setXfermode(eraseXfermode);
            linePaint.setPathEffect(new CornerPathEffect(10));

            pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            pathPaint.setStyle(Paint.Style.STROKE);
            pathPaint.setStrokeWidth(getStrokeWidth());
            pathPaint.setDither(true);
            pathPaint.setColor(Color.RED);
            pathPaint.setXfermode(eraseXfermode);
            pathPaint.setPathEffect(new CornerPathEffect(10));
            pathPaint.setStrokeCap(Paint.Cap.ROUND);

            maskPaint = new Paint();
            // DST_IN keeps what is already on the target canvas only where the mask bitmap is
            // opaque.
            maskPaint.setXfermode(new PorterDuffXfermode(Mode.DST_IN));
            linePointsOffset = 0;
        }
    }

    public void enablePathMode() {
        setUsePathMode(true);
    }

    public void disablePathMode() {
        setUsePathMode(false);
    }

    /**
     * Restores DST_OUT so that strokes remove mask alpha.
     */
    public void enableEraseMode() {
        linePaint.setXfermode(eraseXfermode);
        pathPaint.setXfermode(eraseXfermode);
    }

    /**
     * With no xfermode, strokes paint red over the mask (linePaint at alpha 160), restoring areas
     * that were erased.
     */
    public void disableEraseMode() {
        linePaint.setXfermode(null);
        pathPaint.setXfermode(null);
    }

    /**
     * Ends the stroke at the given point. It appends the last quad, composites the full stroke
     * onto a copy of the mask, records it on the undo stack with a copy of the paint and clears
     * redo. It then writes the result back into sourceBitmap and resets the path and line buffers.
     */
    public void extendCurve(RectF drawRect, float currentX, float currentY, boolean flipH,
        boolean flipV) {
        // Converts screen coordinates to drawRect-relative ones and mirrors them when the sticker
        // is flipped; with a rect 200 wide at left 100, x 150 becomes 50, or 150 with flipH.
        currentX -= drawRect.left;
        currentY -= drawRect.top;
        if (flipH) {
            currentX = drawRect.width() - currentX;
        }
        if (flipV) {
            currentY = drawRect.height() - currentY;
        }

        float sourceScaleX = drawRect.width() / sourceBitmap.getWidth();
        float sourceScaleY = drawRect.height() / sourceBitmap.getHeight();

        // The previous point becomes the control point and the midpoint to the new point becomes
        // the end, which keeps consecutive quads joined smoothly.
        currentPath.quadTo(lastX, lastY, (currentX + lastX) / 2, (currentY + lastY) / 2);
        boolean usePath = isUsePathMode();
        if (!usePath) {
            sampleLinePoints(pathMeasure, currentPath, pathLength);
        }
        lastX = currentX;
        lastY = currentY;

        backupCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        backupCanvas.drawBitmap(sourceBitmap, 0, 0, null);
        if (usePath) {

            backupCanvas.save();
            backupCanvas.scale(1 / sourceScaleX, 1 / sourceScaleY, 0, 0);
            backupCanvas.drawPath(currentPath, pathPaint);
            backupCanvas.restore();

            // currentPath is replaced with a new Path below rather than reset, so this path object
            // is not modified again here.
            operations.pushUndo(new PathOperation(currentPath, new Paint(pathPaint)));

        }
        else if (linePoints != null) {
            int count = linePoints.length - linePointsOffset;
            backupCanvas.save();
            backupCanvas.scale(1 / sourceScaleX, 1 / sourceScaleY, 0, 0);
            backupCanvas.drawLines(linePoints, linePointsOffset, count, linePaint);
            backupCanvas.restore();

            operations.pushUndo(new LinesOperation(linePoints, new Paint(linePaint)));

        }

        // A new stroke invalidates the redo history.
        operations.clearRedo();
        sourceCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        sourceCanvas.drawBitmap(backupBitmap, 0, 0, null);
        currentPath = new Path();
        resetLinePoints();
    }

    /**
     * Extends the stroke in progress without committing it. In path mode only the path grows, and
     * the preview comes from draw(). In line mode new samples are appended, and once at least
     * batchSize unflushed floats exist, whole batches are drawn into the mask so later redraws
     * draw fewer lines.
     */
    public void extendLine(RectF drawRect, float currentX, float currentY, boolean flipH,
        boolean flipV) {
        currentX -= drawRect.left;
        currentY -= drawRect.top;
        if (flipH) {
            currentX = drawRect.width() - currentX;
        }
        if (flipV) {
            currentY = drawRect.height() - currentY;
        }

        float sourceScaleX = drawRect.width() / sourceBitmap.getWidth();
        float sourceScaleY = drawRect.height() / sourceBitmap.getHeight();

        currentPath.quadTo(lastX, lastY, (currentX + lastX) / 2, (currentY + lastY) / 2);
        boolean usePath = isUsePathMode();
        if (!usePath) {
            sampleLinePoints(pathMeasure, currentPath, pathLength);
            if (linePoints != null) {
                int count = linePoints.length - linePointsOffset;
                float duration = count / (float)batchSize;
                // flush only once at least a full batch is buffered
                if (duration >= 1) {
                    // Flushes the largest multiple of batchSize and leaves the remainder buffered.
                    // With batchSize 400, offset 0 and 1000 floats, count % 400 is 200 and
                    // powCount is 800, so floats 0 to 799 are drawn and the offset becomes 800.
                    int powCount = linePoints.length - count % batchSize;
                    backupCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
                    backupCanvas.drawBitmap(sourceBitmap, 0, 0, null);
                    backupCanvas.save();
                    backupCanvas.scale(1 / sourceScaleX, 1 / sourceScaleY, 0, 0);
                    backupCanvas.drawLines(linePoints, linePointsOffset, powCount - linePointsOffset, linePaint);
                    backupCanvas.restore();
                    sourceCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
                    sourceCanvas.drawBitmap(backupBitmap, 0, 0, null);
                    linePointsOffset = powCount;
                }
            }
        }
        lastX = currentX;
        lastY = currentY;

    }

    /**
     * Starts a stroke at the given point, mapped into drawRect-relative coordinates the same way
     * as extendLine; extendLine and extendCurve use the lastX and lastY set here.
     */
    public void beginStroke(RectF drawRect, float startX, float startY, boolean flipH,
        boolean flipV) {
        startX -= drawRect.left;
        startY -= drawRect.top;
        if (flipH) {
            startX = drawRect.width() - startX;
        }
        if (flipV) {
            startY = drawRect.height() - startY;
        }
        lastX = startX;
        lastY = startY;
        currentPath.moveTo(startX, startY);
    }
}
