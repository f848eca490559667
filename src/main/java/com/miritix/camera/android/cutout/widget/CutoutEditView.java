/*
 * Extends the sticker editor with two extra buttons on the selected sticker and reports handle
 * gestures to the inherited listener. The buttons are laid out in the sticker's unrotated
 * rectangle, drawn under a canvas rotated by its degree, and hit-tested on a touch point mapped
 * back through getBeforeRotationPoints, so all three steps share one frame. A gesture that starts
 * on a button is consumed here until it ends. Any other gesture goes to the parent editor, and its
 * mode and sticker are read before the parent runs and compared after.
 */
package com.miritix.camera.android.cutout.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.edit.sticker.bean.AbstractStickerBean;
import com.miritix.camera.android.edit.sticker.function.FunctionRegistry;
import com.miritix.camera.android.edit.sticker.function.StickerFunction;
import com.miritix.camera.android.edit.sticker.util.StickerUtils;
import com.miritix.camera.android.edit.sticker.view.StickerEditView;

/**
 * The cut-out compound canvas: the background photo with the cut-outs as stickers over it. Besides
 * the editor's handles the selected cut-out has a mirror button (top right) and a copy button
 * (bottom left). Handle ids reach onStickerIndexChanged: 1 resize and 2 delete when their gesture
 * ends, 7 once the sticker is mirrored, 11 to ask the owner for a copy.
 */
public class CutoutEditView extends StickerEditView {
    public static final int MIRROR = 7;
    public static final int COPY = 11;
    /** How far a copy is placed from the sticker it copies, in view pixels. */
    private static final float COPY_OFFSET = 40f;

    private final StickerFunction mirrorButton = new StickerFunction(MIRROR, StickerFunction.KIND_BUTTON, Color.CYAN);
    private final StickerFunction copyButton = new StickerFunction(COPY, StickerFunction.KIND_BUTTON, Color.GREEN);
    /**
     * Reused on every draw instead of allocating a Rect per frame.
     */
    private final Rect drawCache = new Rect();
    /** True from a touch on the mirror or copy button until that gesture ends. */
    private boolean buttonGesture;

    public CutoutEditView(Context context) {
        super(context);
    }

    public CutoutEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Starts the new background with no gesture in progress, fitted to the view. */
    public void onInit() {
        // Clears any gesture mode left over from before the background changed, then fits the
        // image.
        selectMode = FunctionRegistry.MODE_NONE;
        updateImageMatrix();
    }

    /** Fits the background to the view again; the stickers keep their place on it. */
    public void countScaleAndDo() {
        updateImageMatrix();
    }

    /** Lays the stickers' handles out again and redraws. */
    public void refreshSticker() {
        for (AbstractStickerBean bean : stickers) {
            bean.countOtherRect();
        }
        invalidate();
    }

    /** Adds the bitmap as a new sticker, placed a little below and right of the current one. */
    public void copySutoutSticker(String name, String packageName, Bitmap bitmap, boolean select) {
        // Read before addSticker, which may select the new sticker and so change currentSticker.
        AbstractStickerBean source = currentSticker;
        AbstractStickerBean copy = addSticker(name, packageName, bitmap, ResourceType.NORMAL_STICKER, select);
        if (copy != null && source != null) {
            // The copy takes the source's rectangle and angle, then shifts 40 pixels right and
            // down. With no current sticker it keeps the place addSticker gave it.
            copy.init(copy.getOriginalBitmap(), source.getRect(), source.getDegree());
            copy.move(COPY_OFFSET, COPY_OFFSET);
            invalidate();
        }
    }

    /** Places the extra buttons on the selected sticker's corners, in its unrotated frame. */
    private boolean layoutButtons() {
        // No buttons while no sticker is selected or its bounds are hidden; callers then draw and
        // hit-test nothing.
        if (currentSticker == null || !currentSticker.isEnableDrawBounds()) {
            return false;
        }
        RectF rect = currentSticker.getRect();
        float half = StickerUtils.BUTTON_SIZE / 2f;
        // Each button is a square of BUTTON_SIZE centred on its corner. For a size of 60 and a
        // rect from (100, 100) to (500, 400), mirror spans 470..530 by 70..130 and copy spans
        // 70..130 by 370..430.
        mirrorButton.getRects()[0].set(rect.right - half, rect.top - half, rect.right + half, rect.top + half);
        copyButton.getRects()[0].set(rect.left - half, rect.bottom - half, rect.left + half, rect.bottom + half);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!showOriginal && layoutButtons()) {
            RectF rect = currentSticker.getRect();
            canvas.save();
            // Rotating about the rectangle's centre puts the buttons on the drawn corners of a
            // turned sticker.
            canvas.rotate(currentSticker.getDegree(), rect.centerX(), rect.centerY());
            mirrorButton.draw(canvas, drawCache);
            copyButton.draw(canvas, drawCache);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN && layoutButtons()) {
            // The touch is turned back by the sticker's angle so it can be tested against the
            // unrotated button rects.
            float[] point = currentSticker.getBeforeRotationPoints(event.getX(), event.getY());
            if (mirrorButton.getRects()[0].contains(point[0], point[1])) {
                buttonGesture = true;
                // The mirror happens on the finger-down itself, not on the lift.
                currentSticker.flip(true, true);
                if (listener != null) {
                    listener.onStickerIndexChanged(MIRROR, currentSticker);
                }
                invalidate();
            } else if (copyButton.getRects()[0].contains(point[0], point[1])) {
                buttonGesture = true;
                if (listener != null) {
                    listener.onStickerIndexChanged(COPY, currentSticker);
                }
            }
        }
        // Once a button has taken the down, the rest of that gesture is swallowed, so the parent
        // cannot also drag or select with it.
        if (buttonGesture) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                buttonGesture = false;
            }
            return true;
        }
        // Mode and sticker are read before the parent handles the event because the parent may
        // change them, for instance by removing the sticker on delete.
        int mode = selectMode;
        AbstractStickerBean bean = currentSticker;
        boolean handled = super.onTouchEvent(event);
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && bean != null && listener != null) {
            // A delete is reported only if the sticker really left the list.
            if (mode == FunctionRegistry.MODE_DELETE && !stickers.contains(bean)) {
                listener.onStickerIndexChanged(FunctionRegistry.DELETE, bean);
            } else if (mode == FunctionRegistry.MODE_ROTATE_SCALE) {
                listener.onStickerIndexChanged(FunctionRegistry.ROTATE_SCALE, bean);
            }
        }
        return handled;
    }
}
