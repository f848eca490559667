/*
 * Drives a StickerEditView through raw touch events from start to finish. A 1000 by 1000 view
 * shows a 500 by 500 blue photo, and a red 200 by 100 sticker is added to it. Taps and drags then
 * deselect, select, move, scale and delete the sticker, and getFinalBitmap draws the sticker onto
 * the photo. Native graphics mode is used so the pixels of the final bitmap are real. Visibility
 * reaches the listener, and the test runs the main looper before checking it.
 */
package com.miritix.camera.android.edit.sticker.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.miritix.camera.android.edit.sticker.bean.AbstractStickerBean;
import com.miritix.camera.android.edit.sticker.util.StickerOperationListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerEditViewTest {

    /**
     * Builds a single-pointer event whose down time and event time are both now, and feeds it
     * straight to onTouchEvent without going through view dispatch. The event is recycled
     * afterwards.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.onTouchEvent(event);
        event.recycle();
    }

    /**
     * A single move event jumps straight to the end point. Equal start and end points make the
     * drag a tap.
     */
    private static void drag(View view, float x1, float y1, float x2, float y2) {
        touch(view, MotionEvent.ACTION_DOWN, x1, y1);
        touch(view, MotionEvent.ACTION_MOVE, x2, y2);
        touch(view, MotionEvent.ACTION_UP, x2, y2);
    }

    @Test
    public void placeMoveScaleDeleteAndApplyASticker() {
        StickerEditView view = new StickerEditView(RuntimeEnvironment.getApplication());
        // Measure and layout give the view its 1000 by 1000 size before the photo and sticker are
        // placed.
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 1000);
        Bitmap photo = Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        view.setImageBitmap(photo);
        final boolean[] visible = { false };
        view.setListener(new StickerOperationListener() {
            @Override
            public void onVisibilityChanged(boolean shown) {
                visible[0] = shown;
            }
        });

        Bitmap art = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        art.eraseColor(Color.RED);
        view.addNormalSticker("heart", "pkg", art, true);
        // Running the main looper lets posted work, including the listener call, finish before the
        // checks.
        ShadowLooper.idleMainLooper();
        assertTrue(visible[0]);
        AbstractStickerBean sticker = view.getCurrentSticker();
        assertNotNull(sticker);
        RectF placed = new RectF(sticker.getRect());
        assertEquals(500, placed.centerX(), 1e-3f);
        assertEquals(500, placed.centerY(), 1e-3f);
        // The new sticker is centred in the view and keeps the 2:1 shape of its 200 by 100
        // artwork.
        assertEquals(2f, placed.width() / placed.height(), 1e-3f);

        // A tap beside the sticker deselects it; a drag on it selects and moves it.
        drag(view, 50, 50, 50, 50);
        assertNull(view.getCurrentSticker());
        drag(view, 500, 500, 560, 520);
        assertSame(sticker, view.getCurrentSticker());
        // A drag from (500, 500) to (560, 520) moves the centre by (60, 20).
        assertEquals(560, sticker.getRect().centerX(), 1e-3f);
        assertEquals(520, sticker.getRect().centerY(), 1e-3f);

        // The rotate-scale handle sits on the bottom-right corner: dragged twice as far from the
        // centre along the same line, the sticker doubles in size without turning.
        RectF rect = new RectF(sticker.getRect());
        float dx = rect.right - rect.centerX();
        float dy = rect.bottom - rect.centerY();
        // The finger starts on the corner at offset (dx, dy) from the centre and ends at (2dx,
        // 2dy). The distance doubles while the direction stays the same, so the scale is 2 and the
        // turn is 0.
        drag(view, rect.right, rect.bottom, rect.centerX() + 2 * dx, rect.centerY() + 2 * dy);
        assertEquals(2 * rect.width(), sticker.getRect().width(), 1e-2f);
        assertEquals(0, sticker.getDegree(), 1e-2f);

        // Applied: the sticker lands on the photo at the photo's own scale.
        Bitmap result = view.getFinalBitmap();
        assertEquals(500, result.getWidth());
        // The 500-pixel photo fills the 1000-pixel view, so view coordinates halve. The sticker's
        // centre at (560, 520) lands at (280, 260) in the photo.
        assertEquals(Color.RED, result.getPixel(280, 260));
        // (10, 10) lies far from the sticker, so the photo's own blue remains there.
        assertEquals(Color.BLUE, result.getPixel(10, 10));

        // The delete handle on the top-left corner removes it.
        RectF now = sticker.getRect();
        drag(view, now.left, now.top, now.left, now.top);
        // The deletion reaches the listener only after the looper runs, as the add did.
        ShadowLooper.idleMainLooper();
        assertNull(view.getCurrentSticker());
        assertTrue(view.getStickers().isEmpty());
        assertTrue(!visible[0]);
    }
}
