/*
 * Treats one layer's brush history in a BrushStroker and its segment history in a SegmentRegistry
 * as a single timeline. undo picks whichever undo stack holds the later operation, moves it to
 * redo, then rebuilds the layer bitmap on AsyncTask.EXECUTOR by replaying both undo stacks merged
 * by timestamp. redo applies the earlier of the two redo tops incrementally on the calling thread
 * and hands the result to the other side's restoreBitmap. Both stroker and segments must be set
 * before any other call.
 */
package com.miritix.camera.android.edit.sticker.function;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.miritix.camera.android.edit.sticker.operation.DrawOperation;
import com.miritix.camera.android.util.AsyncTask;

import java.util.Stack;

public class StrokeController {

    public BrushStroker stroker;
    public SegmentRegistry segments;
    /**
     * Key into the registry for this controller's segment history and bitmap.
     */
    public int layerId;

    public StrokeController(int lid) {
        layerId = lid;
    }

    public void setSegments(SegmentRegistry segments) {
        this.segments = segments;
    }

    public void setStroker(BrushStroker stroker) {
        this.stroker = stroker;
    }

    /**
     * Clears only the redo stacks of both histories; the undo history and the bitmaps are left as
     * they are.
     */
    public void clear() {
        OperationStack<DrawOperation> brushOperations =stroker.getOperations();
        OperationStack<TimedSegment> segmentOperations = segments.getOperations(layerId);
        brushOperations.clearRedo();
        segmentOperations.clearRedo();
    }

    /**
     * Nothing happens, and the callback is not called, when both undo stacks are empty. On equal
     * timestamps the segment is undone first, which matches rebuildAsync treating the brush
     * operation as the earlier one.
     */
    public void undo(final RectF drawRect, final CompletionCallback callback) {

        final OperationStack<DrawOperation> brushOperations = stroker.getOperations();
        final OperationStack<TimedSegment> segmentOperations = segments.getOperations(layerId);

        int brushCount = brushOperations.getUndoStack().size();
        int eraseCount = segmentOperations.getUndoStack().size();
        // undo whichever of the two stacks holds the later operation
        if (brushCount > 0 && eraseCount > 0) {
            if (brushOperations.peekUndoTime() > segmentOperations.peekUndoTime()) {
                brushOperations.pushRedo(brushOperations.popUndo());
                rebuildAsync(brushOperations, segmentOperations, drawRect, true, callback);
            }
            else {
                segmentOperations.pushRedo(segmentOperations.popUndo());
                rebuildAsync(brushOperations, segmentOperations, drawRect, false, callback);
            }
        }
        else if (brushCount > 0) {
            brushOperations.pushRedo(brushOperations.popUndo());
            rebuildAsync(brushOperations, segmentOperations, drawRect, true, callback);
        }
        else if (eraseCount > 0) {
            segmentOperations.pushRedo(segmentOperations.popUndo());
            rebuildAsync(brushOperations, segmentOperations, drawRect, false, callback);
        }
    }

    /**
     * The four stacks are copied on the calling thread, so the background replay works on a fixed
     * snapshot and later pushes or pops on the live stacks do not change what it iterates.
     * undoOperation only matters when both histories end up empty.
     */
    public final void rebuildAsync(final OperationStack<DrawOperation> brushOperations,
        final OperationStack<TimedSegment> segmentOperations, final RectF drawRect,
        final boolean undoOperation, final CompletionCallback callback) {

        final Stack<DrawOperation> draws = new Stack<DrawOperation>();
        draws.addAll(brushOperations.getUndoStack());
        final Stack<TimedSegment> erases = new Stack<TimedSegment>();
        erases.addAll(segmentOperations.getUndoStack());
        final Stack<Long> drawStamps = new Stack<Long>();
        drawStamps.addAll(brushOperations.getUndoTimestamps());
        final Stack<Long> eraseStamps = new Stack<Long>();
        eraseStamps.addAll(segmentOperations.getUndoTimestamps());

        AsyncTask.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                int brushCount = draws.size();
                int eraseCount = erases.size();
                if (brushCount != 0 || eraseCount != 0) {
                    int redoedBrushCount = brushCount;
                    int redoedEraseCount = eraseCount;

                    DrawOperation d = null;
                    TimedSegment e = null;

                    long dt = 0;
                    long et = 0;

                    int idx = 0;
                    int idx2 = 0;

                    Bitmap targetBitmap = null;

                    // Stays true only until the first segment is applied, and is passed to
                    // applySegmentTo.
                    boolean first = true;
                    // replay both stacks merged in timestamp order
                    while (true) {
                        if (d == null && idx < redoedBrushCount) {
                            d = draws.get(idx);
                            dt = drawStamps.get(idx);
                            
                            idx ++;
                        }

                        if (e == null && idx2 < redoedEraseCount) {
                            e = erases.get(idx2);
                            et = eraseStamps.get(idx2);
                            
                            idx2++;
                        }

                        if (d != null && e != null) {
                            if (dt > et) {
                                targetBitmap =
                                    segments.applySegmentTo(layerId, targetBitmap, e, first);
                                first = false;
                                e = null;
                            }
                            else {
                                // A null targetBitmap here makes the stroker start a fresh
                                // red-filled bitmap; later calls keep drawing into the same one.
                                targetBitmap = stroker.applyOperationTo(drawRect, targetBitmap, d);
                                d = null;
                            }
                        }
                        else if (d != null) {
                            targetBitmap = stroker.applyOperationTo(drawRect, targetBitmap, d);
                            d = null;
                        }
                        else if (e != null) {
                            targetBitmap = segments.applySegmentTo(layerId, targetBitmap, e, first);
                            first = false;
                            e = null;
                        }
                        else {
                            // The fully replayed bitmap is handed to the registry for this layer.
                            if (targetBitmap != null) {
                                segments.restoreBitmap(layerId, targetBitmap);
                            }
                            break;
                        }
                    }
                }
                else {
                    // Both histories are empty here. After undoing a brush op, the registry gets a
                    // fresh red-filled bitmap with nothing applied; after undoing a segment, the
                    // registry is asked to apply no segment starting from a null bitmap.
                    if (undoOperation) {
                        Bitmap targetBitmap = stroker.applyOperationTo(drawRect, null, null);
                        segments.restoreBitmap(layerId, targetBitmap);
                    }
                    else {
                        segments.applySegmentTo(layerId, null, null, true);
                    }
                }
                // Called from the runnable after the rebuild, so it may run off the caller's
                // thread.
                if (callback != null) {
                    callback.onComplete();
                }
            }
        });

    }

    /**
     * Redo steps one operation at a time without replaying. The redo top with the smaller
     * timestamp goes first, brush on a tie, because the operation undone most recently is the
     * earlier of the two. The callback is called synchronously here, and not at all when both redo
     * stacks are empty.
     */
    public void redo(RectF drawRect, CompletionCallback callback) {

        OperationStack<DrawOperation> brushOperations = stroker.getOperations();
        OperationStack<TimedSegment> segmentOperations = segments.getOperations(layerId);

        int brushCount = brushOperations.getRedoStack().size();
        int eraseCount = segmentOperations.getRedoStack().size();
        if (brushCount > 0 && eraseCount > 0) {
            if (brushOperations.peekRedoTime() <= segmentOperations.peekRedoTime()) {
                DrawOperation op = brushOperations.popRedo();
                brushOperations.pushUndo(op);
                // The brush op is drawn onto the stroker's mask, then that bitmap is handed to the
                // registry for this layer.
                Bitmap targetBitmap = stroker.applyOperation(drawRect, op);
                segments.restoreBitmap(layerId, targetBitmap);
                if (callback != null) {
                    callback.onComplete();
                }
            }
            else {
                TimedSegment seg = segmentOperations.popRedo();
                segmentOperations.pushUndo(seg);
                // The segment is applied in the registry, and its result is copied into the
                // stroker's mask with restoreBitmap.
                Bitmap targetBitmap = segments.applySegment(layerId, seg);
                stroker.restoreBitmap(targetBitmap);
                if (callback != null) {
                    callback.onComplete();
                }
            }
        }
        else if (brushCount > 0) {
            DrawOperation op = brushOperations.popRedo();
            brushOperations.pushUndo(op);
            Bitmap targetBitmap = stroker.applyOperation(drawRect, op);
            segments.restoreBitmap(layerId, targetBitmap);
            if (callback != null) {
                callback.onComplete();
            }
        }
        else if (eraseCount > 0) {
            TimedSegment seg = segmentOperations.popRedo();
            segmentOperations.pushUndo(seg);
            Bitmap targetBitmap = segments.applySegment(layerId, seg);
            stroker.restoreBitmap(targetBitmap);
            if (callback != null) {
                callback.onComplete();
            }
        }
    }

    /**
     * Empty only when both the brush and the segment histories are empty.
     */
    public boolean isUndoEmpty() {
        return stroker.isUndoEmpty() && segments.isUndoEmpty(layerId);
    }

    public boolean isRedoEmpty() {
        return stroker.isRedoEmpty() && segments.isRedoEmpty(layerId);
    }

    public boolean hasUndo() {
        return stroker.canUndo() || segments.canUndo(layerId);

    }

    public interface CompletionCallback {
        public void onComplete();
    }
}
