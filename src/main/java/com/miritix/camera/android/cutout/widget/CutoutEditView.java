package com.miritix.camera.android.cutout.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.edit.sticker.bean.AbstractStickerBean;
import com.miritix.camera.android.edit.sticker.function.FunctionRegistry;
import com.miritix.camera.android.edit.sticker.view.StickerEditView;

/**
 * The cut-out compound canvas: the background photo with the cut-outs as stickers over it. After
 * a handle gesture ends it reports the handle's id through onStickerIndexChanged (1 resize, 2
 * delete).
 */
public class CutoutEditView extends StickerEditView {
    /** How far a copy is placed from the sticker it copies, in view pixels. */
    private static final float COPY_OFFSET = 40f;

    public CutoutEditView(Context context) {
        super(context);
    }

    public CutoutEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Starts the new background with no gesture in progress, fitted to the view. */
    public void onInit() {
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
        AbstractStickerBean source = currentSticker;
        AbstractStickerBean copy = addSticker(name, packageName, bitmap, ResourceType.NORMAL_STICKER, select);
        if (copy != null && source != null) {
            copy.init(copy.getOriginalBitmap(), source.getRect(), source.getDegree());
            copy.move(COPY_OFFSET, COPY_OFFSET);
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int mode = selectMode;
        AbstractStickerBean bean = currentSticker;
        boolean handled = super.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && bean != null && listener != null) {
            if (mode == FunctionRegistry.MODE_DELETE && !stickers.contains(bean)) {
                listener.onStickerIndexChanged(FunctionRegistry.DELETE, bean);
            } else if (mode == FunctionRegistry.MODE_ROTATE_SCALE) {
                listener.onStickerIndexChanged(FunctionRegistry.ROTATE_SCALE, bean);
            }
        }
        return handled;
    }
}
