/*
 * Drives the edge drags of a rect-based sticker inside a 1000 by 1000 area. operationX and
 * operationY move one edge of the sticker's rect. A drag that carries an edge past the opposite
 * edge swaps the edges, and the rest of that touch then moves the other edge. setTouching(false)
 * ends the touch and clears that swap. The rotated case checks that the untouched edge keeps its
 * place on screen while the rect is resized about a new centre.
 */
package com.miritix.camera.android.edit.sticker.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.edit.source.sticker.StickerItem;
import com.miritix.camera.android.edit.sticker.bean.AbstractStickerBean;
import com.miritix.camera.android.edit.sticker.bean.ImageStickerBean;
import com.miritix.camera.android.edit.sticker.util.StickerBeanCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EdgeOperatorTest {

    /**
     * Builds an ImageStickerBean with a callback that does nothing, an identity matrix and 1000 by
     * 1000 bounds. init then places it at the given rect and angle, so each test chooses its own
     * geometry.
     */
    private static AbstractStickerBean bean(RectF rect, float degree) {
        StickerItem item = new StickerItem("a", "pkg", Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888), ResourceType.NORMAL_STICKER);
        AbstractStickerBean bean = new ImageStickerBean(item, new StickerBeanCallback() {
            @Override
            public void accept(AbstractStickerBean bean) {
            }
        }, new Matrix(), new RectF(0, 0, 1000, 1000));
        bean.init(bean.getOriginalBitmap(), rect, degree);
        return bean;
    }

    @Test
    public void draggedEdgeMovesAndCrossingSwapsEdges() {
        AbstractStickerBean bean = bean(new RectF(100, 100, 300, 200), 0);
        // true selects the left edge: it moves by +30, from 100 to 130, and the other three edges
        // stay put.
        bean.operationX(true, 30);
        assertEquals(new RectF(130, 100, 300, 200), bean.getRect());
        // The left handle now sits on the new edge.
        assertTrue(((StickerFunction) bean.getFunctions().get(FunctionRegistry.LEFT)).getRects()[0].contains(130, 150));

        // Dragged past the right edge: the edges swap and the rest of the drag moves the other one.
        bean.operationX(true, 200);
        // The left edge was at 130 and the right at 300. A further +200 would put the left at 330,
        // past the right, so the rect becomes left 300, right 330.
        assertEquals(300, bean.getRect().left, 1e-3f);
        assertEquals(330, bean.getRect().right, 1e-3f);
        // This flag records that the swap happened during the current touch.
        assertTrue(bean.isCurrentHasChangeX());
        bean.operationX(true, 10);
        // While the swap holds, a drag on the left handle moves the right edge: 330 + 10 = 340.
        assertEquals(340, bean.getRect().right, 1e-3f);

        bean.setTouching(false);
        // Ending the touch clears the swap, so the next gesture starts with the edges as named.
        assertFalse(bean.isCurrentHasChangeX());
        bean.operationY(false, -20);
        // false on the Y axis selects the bottom edge: 200 - 20 = 180.
        assertEquals(180, bean.getRect().bottom, 1e-3f);
    }

    @Test
    public void oppositeEdgeStaysInPlaceOnARotatedSticker() {
        // A 200 by 100 rect turned a quarter turn about its centre, (200, 150).
        AbstractStickerBean bean = bean(new RectF(100, 100, 300, 200), 90);
        // On screen the left edge's middle is the rect's left middle turned 90 degrees about the
        // centre.
        float[] leftMiddle = screenPoint(bean, bean.getRect().left, bean.getRect().centerY());
        // false on the X axis widens the right side by 40, giving width 240. The centre of
        // rotation moves with the rect, so the bean has to shift the rect to keep the other edge
        // in place on screen.
        bean.operationX(false, 40);
        assertEquals(240, bean.getRect().width(), 1e-3f);
        float[] after = screenPoint(bean, bean.getRect().left, bean.getRect().centerY());
        assertEquals(leftMiddle[0], after[0], 1e-3f);
        assertEquals(leftMiddle[1], after[1], 1e-3f);
    }

    /**
     * Maps a point in the rect's own frame to the screen by rotating it by the bean's degree about
     * the rect's current centre. Calls made before and after a resize therefore use different
     * centres, as drawing would.
     */
    private static float[] screenPoint(AbstractStickerBean bean, float x, float y) {
        float[] point = { x, y };
        Matrix rotation = new Matrix();
        rotation.setRotate(bean.getDegree(), bean.getRect().centerX(), bean.getRect().centerY());
        rotation.mapPoints(point);
        return point;
    }
}
