/*
 * Exercises CutoutImageView's manual cut-out. Strokes drawn with cutout type 1 keep pixels, and
 * strokes with type 0 erase them. onCombinedBitmap hands the combined bitmap to the listener's
 * onResult and always ends with onFinish. The test replays strokes through undo and redo, reading
 * alpha values from the combined result after each step.
 */
package com.miritix.camera.android.cutout.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.miritix.camera.android.cutout.helper.LoadStateListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CutoutImageViewTest {

    /**
     * Both fields are written by the listener and read by the test; result is cleared before each
     * combine so a missing onResult shows up instead of a stale bitmap.
     */
    private Bitmap result;
    private boolean finished;

    private final LoadStateListener listener = new LoadStateListener() {
        @Override public void onStart() { }
        @Override public void onResult(Bitmap resource) { result = resource; }
        @Override public void onProgress(boolean isHandle) { }
        @Override public void onLoadSuccess() { }
        @Override public void onFailure() { }
        @Override public void onFinish() { finished = true; }
    };

    /**
     * One down, one move, one up: a straight stroke between the two points.
     */
    private static void stroke(CutoutImageView view, float x1, float y1, float x2, float y2) {
        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x2, y2, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    private int alphaAfterCombine(CutoutImageView view, int x, int y) {
        result = null;
        view.onCombinedBitmap();
        // Throws a NullPointerException if combining delivered no bitmap.
        return Color.alpha(result.getPixel(x, y));
    }

    @Test
    public void brushKeepsEraserRemovesAndUndoRedoReplay() {
        CutoutImageView view = new CutoutImageView(RuntimeEnvironment.getApplication());
        view.setOnImageChangeListener(listener);
        view.layout(0, 0, 200, 200);
        Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);
        view.setImageBitmap(photo, true);

        // Nothing kept yet: combining ends as a failure.
        view.onCombinedBitmap();
        assertTrue(finished);
        assertNull(result);

        view.setCutoutType(1);
        stroke(view, 20, 100, 180, 100);
        assertEquals(255, alphaAfterCombine(view, 100, 100));
        assertEquals(Color.GREEN, result.getPixel(100, 100));
        // The brush stroke runs along y = 100; (100,100) keeps the photo's green, while (100,20),
        // 80 px away, stays transparent.
        assertEquals(0, alphaAfterCombine(view, 100, 20));

        view.setCutoutType(0);
        stroke(view, 100, 60, 100, 140);
        // The vertical eraser stroke through x = 100 clears the crossing point but leaves (40,100)
        // on the brush stroke.
        assertEquals(0, alphaAfterCombine(view, 100, 100));
        assertEquals(255, alphaAfterCombine(view, 40, 100));
        assertTrue(view.canUndo());
        assertFalse(view.canRedo());

        // Undo removes only the eraser stroke, so the crossing is kept again and redo becomes
        // available.
        view.undo();
        assertEquals(255, alphaAfterCombine(view, 100, 100));
        assertTrue(view.canRedo());
        view.redo();
        assertEquals(0, alphaAfterCombine(view, 100, 100));

        view.undo();
        // Two undos drop both strokes and empty the undo stack, so combining falls back to the
        // empty case.
        view.undo();
        assertFalse(view.canUndo());
        // Reset so the assertion proves this second combine fired onFinish again.
        finished = false;
        view.onCombinedBitmap();
        assertTrue(finished);
    }
}
