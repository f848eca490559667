/*
 * Tests the singleton SegmentationHelper through its callback API. The segment helper blocks on a
 * latch until onError or onSuccess fires, or 20 s pass. It rethrows any error text as an
 * AssertionError so tests can catch it. One test checks that subject pixels keep their colour
 * while background pixels become fully transparent, and that a second image gets its own result.
 * The other checks that a uniform image fails.
 */
package com.miritix.camera.android.cutout.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SegmentationHelperTest {

    private Bitmap segment(Bitmap photo) throws InterruptedException {
        // One-element arrays carry results out of the anonymous callback; the latch's countDown
        // before await gives the test thread a consistent view of them.
        final Bitmap[] out = new Bitmap[1];
        final String[] error = new String[1];
        final CountDownLatch done = new CountDownLatch(1);
        SegmentationHelper.getInstance().segment(photo, new SegmentationCallback() {
            @Override public void onStart() { }
            @Override public void onError(String err) { error[0] = err; done.countDown(); }
            @Override public void onSuccess(Bitmap result) { out[0] = result; done.countDown(); }
        });
        // await returns false on timeout, so a callback that never comes fails the test instead of
        // hanging it.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        if (error[0] != null) {
            throw new AssertionError(error[0]);
        }
        return out[0];
    }

    @Test
    public void foregroundIsTheSubjectOffItsPlainBackground() throws Exception {
        Bitmap photo = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(250, 250, 245));
        Paint paint = new Paint();
        paint.setColor(Color.rgb(200, 40, 30));
        // Radius-25 circle centred at (60,45): (60,45) is inside it, (5,5) and (60,10) (35 px
        // above the centre) are outside.
        new Canvas(photo).drawCircle(60, 45, 25, paint);

        Bitmap foreground = segment(photo);
        assertNotNull(foreground);
        assertEquals(120, foreground.getWidth());
        assertEquals(Color.rgb(200, 40, 30), foreground.getPixel(60, 45));
        assertEquals(0, Color.alpha(foreground.getPixel(5, 5)));
        assertEquals(0, Color.alpha(foreground.getPixel(60, 10)));

        // Another image, another answer: the subject moved.
        Bitmap moved = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        moved.eraseColor(Color.BLUE);
        paint.setColor(Color.YELLOW);
        new Canvas(moved).drawRect(10, 10, 40, 40, paint);
        Bitmap second = segment(moved);
        // The yellow square spans 10..40, so (20,20) is inside and the old circle's centre (60,45)
        // is not; this shows the result does not carry over from the first call.
        assertEquals(Color.YELLOW, second.getPixel(20, 20));
        assertEquals(0, Color.alpha(second.getPixel(60, 45)));
    }

    @Test
    public void aPlainImageHasNoSubjectAndFails() throws Exception {
        Bitmap plain = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        plain.eraseColor(Color.GRAY);
        try {
            segment(plain);
            // IllegalStateException is not an AssertionError, so if segment succeeds it escapes
            // the catch and fails the test.
            throw new IllegalStateException("expected a failure");
        } catch (AssertionError expected) {
            assertTrue(expected.getMessage().startsWith("segmentationanalyzerErr"));
        }
    }
}
