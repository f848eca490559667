/*
 * Builds each sticker's set of handle objects and maps a touched handle id to the edit view's
 * select mode. Handle placement is left to StickerFunctionLayout. Ids 1 and 2 are buttons and 3 to
 * 6 are edges.
 */
package com.miritix.camera.android.edit.sticker.function;

import android.graphics.Color;
import android.graphics.RectF;
import android.util.SparseArray;

/**
 * The handles every sticker frame carries, keyed by id: 1 rotate and scale (bottom right), 2 delete
 * (top left), 3 and 4 the left and right edges, 5 and 6 the top and bottom edges.
 */
public class FunctionRegistry {
    public static final int ROTATE_SCALE = 1;
    public static final int DELETE = 2;
    public static final int LEFT = 3;
    public static final int RIGHT = 4;
    public static final int TOP = 5;
    public static final int BOTTOM = 6;

    /** Select modes of the edit view: what a touch that starts on a handle or the body does. */
    public static final int MODE_NONE = 0;
    public static final int MODE_MOVE = 1;
    public static final int MODE_DELETE = 2;
    public static final int MODE_ROTATE_SCALE = 3;
    public static final int MODE_LEFT = 7;
    public static final int MODE_RIGHT = 8;
    public static final int MODE_TOP = 9;
    public static final int MODE_BOTTOM = 10;

    /**
     * A new set of handles for a sticker of the given class; all sticker classes share the layout.
     */
    public static SparseArray<StickerFunction> collect(Class<?> beanClass) {
        // beanClass is not read, so every call returns the same six handles as new objects, which
        // one sticker can change without affecting another.
        SparseArray<StickerFunction> functions = new SparseArray<>();
        functions.put(ROTATE_SCALE, new StickerFunction(ROTATE_SCALE, StickerFunction.KIND_BUTTON, Color.WHITE));
        functions.put(DELETE, new StickerFunction(DELETE, StickerFunction.KIND_BUTTON, Color.RED));
        // LEFT to BOTTOM are the consecutive ids 3 to 6, so the loop adds exactly the four edges.
        for (int id = LEFT; id <= BOTTOM; id++) {
            functions.put(id, new StickerFunction(id, StickerFunction.KIND_EDGE, Color.WHITE));
        }
        return functions;
    }

    /**
     * Ids outside 1..6 return def unchanged, e.g. toSelectMode(0, MODE_MOVE) gives MODE_MOVE.
     */
    public static int toSelectMode(int id, int def) {
        switch (id) {
        case ROTATE_SCALE:
            return MODE_ROTATE_SCALE;
        case DELETE:
            return MODE_DELETE;
        case LEFT:
            return MODE_LEFT;
        case RIGHT:
            return MODE_RIGHT;
        case TOP:
            return MODE_TOP;
        case BOTTOM:
            return MODE_BOTTOM;
        default:
            return def;
        }
    }

    public static void updateRects(StickerFunction function, RectF stickerRect, int buttonSize) {
        StickerFunctionLayout.layout(function, stickerRect, buttonSize);
    }
}
