/*
 * Base type for sticker editor event callbacks, each with an empty default body, so subclasses
 * override only the events they need. Calling any method on an instance that overrides nothing has
 * no effect.
 */
package com.miritix.camera.android.edit.sticker.util;

import android.graphics.PointF;

import com.miritix.camera.android.edit.sticker.bean.AbstractStickerBean;

/**
 * Abstract with no abstract methods: it cannot be instantiated directly, so even a do-nothing
 * listener needs an empty subclass.
 */
public abstract class StickerOperationListener {

    public void onVisibilityChanged(boolean visible) {

    }

    public void onSelectionChanged(boolean hasSelectedSticker) {

    }

    public void onEnabledChanged(boolean isEnabled) {

    }

    /**
     * Shares its parameter list with onModeChanged, but they are separate hooks, so callers choose
     * which event they raise.
     */
    public void onStateChanged(boolean isEdit, boolean canUndo, boolean canRedo) {

    }

    public void onModeChanged(boolean isEdit, boolean canUndo, boolean canRedo) {

    }

    public void onEditStart() {

    }

    public void onEditEnd() {

    }

    public void onScaleChanged(float scale) {

    }

    public void onStickerDeselected(AbstractStickerBean bean) {

    }

    public void onStickerSelected(AbstractStickerBean bean) {

    }

    public void onStickerMoveEnd(AbstractStickerBean bean, PointF targetPosition) {

    }

    public void onStickerMoved(AbstractStickerBean bean, PointF currentPosition) {

    }

    public void onStickerIndexChanged(int index, AbstractStickerBean bean) {

    }

    public void onDoodleAlteredChanged(boolean altered) {

    }

    public void onAdjustAlteredChanged(boolean altered) {

    }

    public void onDoodleWarpStateChanged(boolean canUndo, boolean canRedo, boolean effected) {

    }

    public void onWarpStateChanged(boolean canUndo, boolean canRedo, boolean warped) {

    }
}
