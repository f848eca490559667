/*
 * A Layer per key holds the original, a mutable result, the operation bitmap, a radius setting and
 * an OperationStack of warp segments. warp pushes a segment, clears redo and applies it in place,
 * and redo re-applies one segment on top. A warp cannot be reversed, so undo rebuilds from the
 * original and replays every remaining segment, oldest first. applySegmentTo lets callers run that
 * same replay one step at a time into a bitmap of their own. Every accessor creates an empty layer
 * for an unknown key.
 */
package com.miritix.camera.android.edit.sticker.function;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.SparseArray;

/**
 * Image warp ("liquify") of stickers, keyed by sticker. Each layer keeps the untouched original, the
 * warped result, the operation bitmap (the doodle mask shared with the BrushStroker, warped along
 * with the image) and the history of warp segments.
 */
public class SegmentRegistry {

    private static final int DEFAULT_RADIUS_PROGRESS = 50;

    private static class Layer {
        Bitmap original;
        Bitmap result;
        Bitmap operation;
        /**
         * Progress 0..100; the radius is the max radius times progress / 100.
         */
        int radiusProgress = DEFAULT_RADIUS_PROGRESS;
        final OperationStack<TimedSegment> operations = new OperationStack<>();
    }

    private final SparseArray<Layer> layers = new SparseArray<>();

    public void start(int key, Bitmap original, Bitmap operation) {
        Layer layer = new Layer();
        layer.original = original;
        // The caller's original is kept as given; only the copy is ever warped.
        layer.result = original.copy(Bitmap.Config.ARGB_8888, true);
        layer.operation = operation;
        layers.put(key, layer);
    }

    public void release(int key) {
        layers.remove(key);
    }

    private Layer layer(int key) {
        Layer layer = layers.get(key);
        if (layer == null) {
            // Histories are asked for before the layer starts; they are empty then.
            layer = new Layer();
            layers.put(key, layer);
        }
        return layer;
    }

    /**
     * Records a warp from (x1, y1) to (x2, y2), in bitmap pixels, and applies it. Returns the
     * result and the operation bitmap.
     */
    public Bitmap[] warp(int key, float x1, float y1, float x2, float y2) {
        Layer layer = layer(key);
        // The radius is fixed into the segment when it is recorded, so later radius changes do not
        // alter replayed history.
        TimedSegment segment = new TimedSegment(x1, y1, x2, y2, (float) getCurrentRadius(key));
        layer.operations.pushUndo(segment);
        // A new warp makes the redo entries invalid, so they are dropped.
        layer.operations.clearRedo();
        applySegment(key, segment);
        return new Bitmap[] { layer.result, layer.operation };
    }

    public Bitmap[] undo(int key) {
        Layer layer = layer(key);
        if (!layer.operations.getUndoStack().isEmpty()) {
            // Moves the top segment to redo, keeping its time.
            layer.operations.pushRedo(layer.operations.popUndo());
            layer.result = layer.original.copy(Bitmap.Config.ARGB_8888, true);
            // With an operation bitmap present, this fills it with Color.RED in place and returns
            // that same bitmap; with none it returns null and the operation replay below does
            // nothing.
            Bitmap operation = applySegmentTo(key, null, null, false);
            // Stack iterates bottom to top, so the oldest segment comes first, in the order the
            // segments were first applied.
            for (TimedSegment segment : layer.operations.getUndoStack()) {
                warpPixels(layer.result, segment);
                warpPixels(operation, segment);
            }
            // operation is the layer's own bitmap here, so restoreBitmap leaves it as it is.
            restoreBitmap(key, operation);
        }
        return new Bitmap[] { layer.result, layer.operation };
    }

    public Bitmap[] redo(int key) {
        Layer layer = layer(key);
        if (!layer.operations.getRedoStack().isEmpty()) {
            TimedSegment segment = layer.operations.popRedo();
            // Redo is incremental: the remaining warps are already in result, so one more apply
            // gives the same pixels as a full replay.
            layer.operations.pushUndo(segment);
            applySegment(key, segment);
        }
        return new Bitmap[] { layer.result, layer.operation };
    }

    /**
     * Applies one segment to the result and the operation bitmap; returns the operation bitmap.
     */
    public Bitmap applySegment(int key, TimedSegment segment) {
        Layer layer = layer(key);
        warpPixels(layer.result, segment);
        if (layer.operation != null) {
            warpPixels(layer.operation, segment);
        }
        return layer.operation;
    }

    /**
     * One step of a replay: the first step restarts the result from the original; the segment
     * then warps the result and target. A null target starts as an untouched (opaque) operation
     * bitmap; with no segment and no target the operation bitmap itself is reset.
     */
    public Bitmap applySegmentTo(int key, Bitmap target, TimedSegment segment, boolean first) {
        Layer layer = layer(key);
        // Only first restarts result; later steps keep warping it, so a replay must pass first =
        // true exactly once, at its start.
        if (first && layer.original != null) {
            layer.result = layer.original.copy(Bitmap.Config.ARGB_8888, true);
        }
        // A caller-supplied target is warped as given and never filled.
        if (target == null && layer.operation != null) {
            if (segment == null) {
                new Canvas(layer.operation).drawColor(Color.RED, PorterDuff.Mode.SRC);
                return layer.operation;
            }
            // A separate bitmap of the same size, filled with Color.RED, so the shared operation
            // bitmap stays untouched until restoreBitmap.
            target = Bitmap.createBitmap(layer.operation.getWidth(), layer.operation.getHeight(), Bitmap.Config.ARGB_8888);
            target.eraseColor(Color.RED);
        }
        if (segment != null) {
            warpPixels(layer.result, segment);
            warpPixels(target, segment);
        }
        return target;
    }

    /**
     * Copies bitmap into the operation bitmap, which other helpers hold too.
     */
    public void restoreBitmap(int key, Bitmap bitmap) {
        Layer layer = layer(key);
        // A missing or immutable operation bitmap cannot be drawn into, so the reference is
        // replaced instead.
        if (layer.operation == null || !layer.operation.isMutable()) {
            layer.operation = bitmap;
        } else if (bitmap != layer.operation) {
            Canvas canvas = new Canvas(layer.operation);
            // Cleared first so that transparent areas of bitmap don't leave old pixels showing.
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
    }

    public Bitmap getResultBitmap(int key) {
        return layer(key).result;
    }

    public Bitmap getOperationBitmap(int key) {
        return layer(key).operation;
    }

    public void setOperationBitmap(int key, Bitmap bitmap) {
        layer(key).operation = bitmap;
    }

    public OperationStack<TimedSegment> getOperations(int key) {
        return layer(key).operations;
    }

    public boolean isWarped(int key) {
        return !isUndoEmpty(key);
    }

    public boolean canUndo(int key) {
        return !isUndoEmpty(key);
    }

    public boolean isUndoEmpty(int key) {
        return layer(key).operations.getUndoStack().isEmpty();
    }

    public boolean isRedoEmpty(int key) {
        return layer(key).operations.getRedoStack().isEmpty();
    }

    public void setRadiusProgress(int key, int progress) {
        layer(key).radiusProgress = progress;
    }

    public int getRadiusProgress(int key) {
        return layer(key).radiusProgress;
    }

    /**
     * Half the short side of the original.
     */
    public double getMaxRadius(int key) {
        Bitmap original = layer(key).original;
        return original == null ? 0 : Math.min(original.getWidth(), original.getHeight()) / 2.0;
    }

    public double getCurrentRadius(int key) {
        // Example: a 400x300 original gives max 150; progress 50 gives 75, and progress 0 is
        // raised to 1, giving 1.5. With no original the radius is 0 and warps change nothing.
        return getMaxRadius(key) * Math.max(1, getRadiusProgress(key)) / 100.0;
    }

    /**
     * Interactive warp: a pixel at distance d < r from the start point samples from
     * p - ((r*r - d*d) / (r*r - d*d + |m|^2))^2 * m, m being the drag vector, so the centre moves
     * with the finger and the effect fades to nothing at the radius.
     */
    static void warpPixels(Bitmap bitmap, TimedSegment segment) {
        float r = segment.radius;
        float mx = segment.toX - segment.fromX;
        float my = segment.toY - segment.fromY;
        float mm = mx * mx + my * my;
        // A zero radius, a zero-length drag or an immutable bitmap leaves the bitmap unchanged.
        if (bitmap == null || r <= 0 || mm == 0 || !bitmap.isMutable()) {
            return;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Only the square of side 2r around the start point, clipped to the bitmap, can change;
        // the +1 makes right and bottom exclusive bounds past the ceiling.
        int left = Math.max(0, (int) Math.floor(segment.fromX - r));
        int top = Math.max(0, (int) Math.floor(segment.fromY - r));
        int right = Math.min(width, (int) Math.ceil(segment.fromX + r) + 1);
        int bottom = Math.min(height, (int) Math.ceil(segment.fromY + r) + 1);
        if (left >= right || top >= bottom) {
            return;
        }
        // The whole bitmap is read so that samples, which may lie outside the square, come from
        // unwarped pixels; a 1000x1000 bitmap reads a million ints for every segment.
        int[] source = new int[width * height];
        bitmap.getPixels(source, 0, width, 0, 0, width, height);
        int w = right - left;
        int[] out = new int[w * (bottom - top)];
        float rr = r * r;
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                float dx = x - segment.fromX;
                float dy = y - segment.fromY;
                float dd = dx * dx + dy * dy;
                int color = source[y * width + x];
                if (dd < rr) {
                    // Example: r 10 and drag (3, 4) give mm 25; at the start point ratio is
                    // (100/125)^2 = 0.64, so the pixel samples 1.92 and 2.56 back, rounded to 2
                    // and 3; at d = r the ratio is 0 and the pixel keeps its colour.
                    float ratio = (rr - dd) / (rr - dd + mm);
                    ratio *= ratio;
                    int sx = Math.round(x - ratio * mx);
                    int sy = Math.round(y - ratio * my);
                    // Clamped so a large drag near an edge repeats border pixels instead of
                    // reading out of range.
                    sx = Math.min(Math.max(sx, 0), width - 1);
                    sy = Math.min(Math.max(sy, 0), height - 1);
                    color = source[sy * width + sx];
                }
                out[(y - top) * w + (x - left)] = color;
            }
        }
        // Only the changed square is written back.
        bitmap.setPixels(out, 0, w, left, top, w, bottom - top);
    }
}
