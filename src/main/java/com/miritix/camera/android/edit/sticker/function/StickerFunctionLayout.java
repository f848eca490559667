/*
 * Computes a handle's centre from its id and the sticker rect, then sets every touch rect of the
 * handle to a square of the given size around that centre.
 */
package com.miritix.camera.android.edit.sticker.function;

import android.graphics.RectF;

/**
 * Places a handle of the given size on the sticker rect: buttons centred on their corner, edge bars
 * centred on their edge.
 */
public class StickerFunctionLayout {

    public static void layout(StickerFunction function, RectF stickerRect, int size) {
        float cx;
        float cy;
        switch (function.getId()) {
        case FunctionRegistry.ROTATE_SCALE:
            cx = stickerRect.right;
            cy = stickerRect.bottom;
            break;
        case FunctionRegistry.DELETE:
            cx = stickerRect.left;
            cy = stickerRect.top;
            break;
        case FunctionRegistry.LEFT:
            cx = stickerRect.left;
            cy = stickerRect.centerY();
            break;
        case FunctionRegistry.RIGHT:
            cx = stickerRect.right;
            cy = stickerRect.centerY();
            break;
        case FunctionRegistry.TOP:
            cx = stickerRect.centerX();
            cy = stickerRect.top;
            break;
        // Any id not named above, the bottom one included, lands at the middle of the bottom edge.
        default:
            cx = stickerRect.centerX();
            cy = stickerRect.bottom;
            break;
        }
        float half = size / 2f;
        for (RectF rect : function.getRects()) {
            // With sticker rect (100,100,300,200), size 40 and RIGHT, the centre is (300,150) and
            // the rect becomes (280,130,320,170).
            rect.set(cx - half, cy - half, cx + half, cy + half);
        }
    }
}
