/*
 * Forwards every sticker editing callback to a wrapped StickerOperationListener by posting it onto
 * a Handler, so the wrapped listener runs on that Handler's thread rather than on the caller's.
 * Each override captures its arguments in final locals and posts a Runnable. Calls are therefore
 * asynchronous and reach the wrapped listener in the order they were posted. The base class
 * supplies no-op defaults, so any base callback not overridden here would be dropped instead of
 * forwarded.
 */
package com.miritix.camera.android.edit.sticker.util;

import android.graphics.PointF;
import android.os.Handler;
import android.support.annotation.NonNull;

import com.miritix.camera.android.edit.sticker.bean.AbstractStickerBean;

public class HandlerStickerListener extends StickerOperationListener {
    /**
     * Receives every posted Runnable; its Looper decides which thread the wrapped listener runs
     * on.
     */
    public Handler handler;
    /**
     * Each Runnable reads this field when it runs, so reassigning it redirects callbacks that were
     * already posted but have not yet run.
     */
    public StickerOperationListener listener;

    public HandlerStickerListener(@NonNull Handler handler, @NonNull StickerOperationListener listener) {
        this.handler = handler;
        this.listener = listener;
    }

    @Override
    public void onVisibilityChanged(final boolean visible) {
        // post returns immediately; the visibility change is delivered later, after any callbacks
        // posted before it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onVisibilityChanged(visible);
            }
        });
    }

    @Override
    public void onSelectionChanged(final boolean hasSelectedSticker) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSelectionChanged(hasSelectedSticker);
            }
        });
    }

    @Override
    public void onEnabledChanged(final boolean isEnabled) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onEnabledChanged(isEnabled);
            }
        });
    }

    @Override
    public void onStateChanged(final boolean isEdit, final boolean canUndo, final boolean canRedo) {
        // All three flags are captured together, so the listener receives one consistent snapshot
        // of the edit, undo and redo state.
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStateChanged(isEdit, canUndo, canRedo);
            }
        });
    }

    @Override
    public void onModeChanged(final boolean isEdit, final boolean canUndo, final boolean canRedo) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onModeChanged(isEdit, canUndo, canRedo);
            }
        });
    }

    @Override
    public void onEditStart() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onEditStart();
            }
        });
    }

    @Override
    public void onEditEnd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onEditEnd();
            }
        });
    }

    @Override
    public void onScaleChanged(final float scale) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onScaleChanged(scale);
            }
        });
    }

    @Override
    public void onStickerDeselected(final AbstractStickerBean bean) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStickerDeselected(bean);
            }
        });
    }

    @Override
    public void onStickerSelected(final AbstractStickerBean bean) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStickerSelected(bean);
            }
        });
    }

    @Override
    public void onStickerMoveEnd(final AbstractStickerBean bean, final PointF pos) {
        // The PointF is captured by reference, not copied, so changes the caller makes to it
        // before the Runnable runs are visible to the listener.
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStickerMoveEnd(bean, pos);
            }
        });
    }

    @Override
    public void onStickerMoved(final AbstractStickerBean bean, final PointF targetPosition) {
        // Each call queues its own Runnable; nothing here merges repeated move updates, so the
        // listener gets every one.
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStickerMoved(bean, targetPosition);
            }
        });
    }

    @Override
    public void onStickerIndexChanged(final int index, final AbstractStickerBean bean) {
        // index and bean come from the same call and are delivered together as a pair.
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStickerIndexChanged(index, bean);
            }
        });
    }

    @Override
    public void onDoodleAlteredChanged(final boolean altered) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDoodleAlteredChanged(altered);
            }
        });
    }

    @Override
    public void onAdjustAlteredChanged(final boolean altered) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdjustAlteredChanged(altered);
            }
        });
    }

    @Override
    public void onDoodleWarpStateChanged(final boolean canUndo, final boolean canRedo, final boolean effected) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDoodleWarpStateChanged(canUndo, canRedo, effected);
            }
        });
    }

    @Override
    public void onWarpStateChanged(final boolean canUndo, final boolean canRedo, final boolean warped) {
        // Same queued forwarding as the doodle variant above, with warped as the third flag.
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onWarpStateChanged(canUndo, canRedo, warped);
            }
        });
    }
}
