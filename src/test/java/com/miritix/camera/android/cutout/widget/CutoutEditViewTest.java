/*
 * Checks the corner buttons of CutoutEditView's current sticker. Tapping its top-right corner
 * flips it horizontally and reports MIRROR. Tapping its bottom-left corner reports COPY but adds
 * nothing. Neither tap moves the sticker. The actual copy only happens when copySutoutSticker is
 * called, and it places the new sticker 40 px to the right.
 */
package com.miritix.camera.android.cutout.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.miritix.camera.android.edit.sticker.bean.AbstractStickerBean;
import com.miritix.camera.android.edit.sticker.util.StickerOperationListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CutoutEditViewTest {

    /**
     * Calls onTouchEvent directly, skipping dispatch, with up 10 ms after down; idling afterwards
     * runs anything the view posted before the test asserts.
     */
    private static void tap(CutoutEditView view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cornerButtonsMirrorAndAskForACopy() {
        final List<Integer> heard = new ArrayList<>();
        CutoutEditView view = new CutoutEditView(RuntimeEnvironment.getApplication());
        // The view is never attached to a window, so a manual layout gives it its 400x400 bounds.
        view.layout(0, 0, 400, 400);
        view.setImageBitmap(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
        view.setListener(new StickerOperationListener() {
            @Override
            public void onStickerIndexChanged(int index, AbstractStickerBean bean) {
                heard.add(index);
            }
        });
        view.addNormalSticker("cuout", "cuout", Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888), true);
        AbstractStickerBean sticker = view.getCurrentSticker();
        // Copied so the later comparison uses the position before the taps, even if the sticker
        // updates its rect object in place.
        RectF rect = new RectF(sticker.getRect());

        assertFalse(sticker.hasFlipHorizontal());
        tap(view, rect.right, rect.top);
        assertTrue(sticker.hasFlipHorizontal());
        tap(view, rect.left, rect.bottom);
        // Adding the sticker did not call the listener, so exactly the two button taps are heard.
        assertEquals(2, heard.size());
        assertEquals(CutoutEditView.MIRROR, (int) heard.get(0));
        assertEquals(CutoutEditView.COPY, (int) heard.get(1));
        // The buttons' taps neither move nor drop the sticker.
        assertEquals(rect, sticker.getRect());
        assertEquals(1, view.getStickers().size());

        view.copySutoutSticker("cuout", "cuout", sticker.getCurrentBitmap(), true);
        assertEquals(2, view.getStickers().size());
        // The copy becomes the current sticker, offset 40 px to the right of the original.
        assertEquals(rect.left + 40, view.getCurrentSticker().getRect().left, 0.01f);
    }
}
