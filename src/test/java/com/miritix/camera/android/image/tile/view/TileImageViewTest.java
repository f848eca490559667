/*
 * Runs a TileImageView end to end in a Robolectric activity with native graphics. A 2048 x 1536
 * JPEG is set with a rotation of 90, decoded, drawn into a 1080 x 1920 bitmap and sampled, and
 * then a tap is sent. The listeners write into the decoded and tap fields, which the test polls
 * and then checks. The path and listeners are set before the view is attached and resumed, and the
 * decode must finish before the view is measured, laid out and drawn.
 */
package com.miritix.camera.android.image.tile.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.miritix.camera.android.image.tile.cache.RegionTaskCache;
import com.miritix.camera.android.image.tile.cache.TileCacheTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TileImageViewTest {
    /**
     * decoded[0] is set once the listener fires at all and decoded[1] holds its success flag;
     * arrays let the anonymous listeners write results back.
     */
    private final boolean[] decoded = new boolean[2];
    /**
     * The x and y of the last reported tap.
     */
    private final float[] tap = new float[2];

    @Test
    public void showsATurnedImageFittedAndReportsTaps() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File file = TileCacheTest.writeJpeg(activity, "turned.jpg", 2048, 1536, 0xff0000ff);
        TileImageView view = new TileImageView(activity);
        view.setBitmapPath(file.getPath(), 90, true, new RegionTaskCache());
        view.setDecodeListener(new TileImageView.OnDecodeListener() {
            @Override
            public void onDecodeFinished(View v, boolean isSucceed) {
                decoded[0] = true;
                decoded[1] = isSucceed;
            }
        });
        view.setOnViewTapListener(new TileImageView.OnViewTapListener() {
            @Override
            public void onViewTap(View v, float x, float y) {
                tap[0] = x;
                tap[1] = y;
            }
        });
        FrameLayout root = new FrameLayout(activity);
        root.addView(view, new FrameLayout.LayoutParams(1080, 1920));
        activity.setContentView(root);
        view.resume();
        // Each pass sleeps while the background decode runs, then runs the main looper, where the
        // finish callback arrives; the loop gives up after about four seconds.
        for (int i = 0; i < 200 && !decoded[0]; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(decoded[1]);
        // Measured and laid out by hand at the size of its layout params, so the drawing below has
        // a known frame.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);

        // Turned upright the image is 1536 x 2048, fitted to 1080 x 1440 and centred: rows 240
        // to 1680 hold it.
        Bitmap shot = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        // Row 100 lies above row 240, where nothing is drawn, so the pixel is still fully
        // transparent 0.
        assertEquals(0, shot.getPixel(540, 100));
        // The centre row 960 lies between 240 and 1680, so it shows the picture's colour, checked
        // loosely to allow for JPEG loss.
        int inside = shot.getPixel(540, 960);
        assertTrue(Color.blue(inside) > 200 && Color.red(inside) < 50);

        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 400, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 300, 400, 0));
        // The clock moves 50 ms past the double-tap timeout before the tap is read, so a tap that
        // is confirmed only after that timeout still gets delivered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 50));
        // The reported point is the touch point itself, 300, 400, in view coordinates and not
        // mapped into the image.
        assertEquals(300f, tap[0], 0f);
        assertEquals(400f, tap[1], 0f);
    }
}
