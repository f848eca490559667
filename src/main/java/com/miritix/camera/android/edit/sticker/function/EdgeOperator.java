/*
 * Each move method adds the drag to one side of the bean's unrotated rect. It then swaps the pair
 * if they crossed, flips the bean's matching X or Y flag, and calls keepCentre with half the drag,
 * since a width change of dx moves the centre by dx/2. keepCentre corrects the rect so the centre
 * moves along the rotated axis, then calls bean.countOtherRect.
 */
package com.miritix.camera.android.edit.sticker.function;

import android.graphics.Matrix;
import android.graphics.RectF;

import com.miritix.camera.android.edit.sticker.bean.AbstractStickerBean;

/**
 * Drags one edge of a sticker by a distance measured along the sticker's own (rotated) axes. The
 * opposite edge keeps its place on screen; an edge dragged past the opposite one swaps the two and
 * marks the swap on the bean, so the rest of the drag moves the other edge.
 */
public class EdgeOperator {

    public static void moveLeft(float dx, AbstractStickerBean bean) {
        RectF rect = bean.getRect();
        rect.left += dx;
        // Example: left 100, right 110 and dx 20 give left 120; the swap yields left 110 and right
        // 120, keeping left <= right.
        if (rect.left > rect.right) {
            swapX(rect);
            bean.setCurrentHasChangeX(!bean.isCurrentHasChangeX());
        }
        // Half the drag holds even after a swap: in the example the centre goes from 105 to 115, a
        // move of dx/2 = 10.
        keepCentre(bean, dx / 2, 0);
    }

    public static void moveRight(float dx, AbstractStickerBean bean) {
        RectF rect = bean.getRect();
        rect.right += dx;
        if (rect.right < rect.left) {
            swapX(rect);
            bean.setCurrentHasChangeX(!bean.isCurrentHasChangeX());
        }
        keepCentre(bean, dx / 2, 0);
    }

    public static void moveTop(float dy, AbstractStickerBean bean) {
        RectF rect = bean.getRect();
        rect.top += dy;
        if (rect.top > rect.bottom) {
            swapY(rect);
            bean.setCurrentHasChangeY(!bean.isCurrentHasChangeY());
        }
        keepCentre(bean, 0, dy / 2);
    }

    public static void moveBottom(float dy, AbstractStickerBean bean) {
        RectF rect = bean.getRect();
        rect.bottom += dy;
        if (rect.bottom < rect.top) {
            swapY(rect);
            bean.setCurrentHasChangeY(!bean.isCurrentHasChangeY());
        }
        keepCentre(bean, 0, dy / 2);
    }

    private static void swapX(RectF rect) {
        float left = rect.right;
        rect.right = rect.left;
        rect.left = left;
    }

    private static void swapY(RectF rect) {
        float top = rect.bottom;
        rect.bottom = rect.top;
        rect.top = top;
    }

    /**
     * The rect's centre moved by (cx, cy) in the unrotated frame, but the sticker rotates about its
     * centre, so on screen the centre must move by that shift rotated; the difference is added.
     */
    private static void keepCentre(AbstractStickerBean bean, float cx, float cy) {
        // Example at 90 degrees with cx 10: the rotated shift is (0, 10), so the rect is offset by
        // (-10, 10) and its centre ends up 10 along the sticker's rotated x axis.
        float[] shift = { cx, cy };
        Matrix rotation = new Matrix();
        rotation.setRotate(bean.getDegree());
        rotation.mapVectors(shift);
        // At 0 degrees the offset is zero and the rect stays as the edge move left it.
        bean.getRect().offset(shift[0] - cx, shift[1] - cy);
        bean.countOtherRect();
    }
}
