/*
 * Opens ArtFilterActivity from the intent that GalleryPick.pick(36) builds and checks the state
 * the activity, its GPU image view and its current filter share. The first test waits for the
 * photo and filter to load, then picks the second style and moves both sliders. It then holds and
 * releases compare and taps save as an unpaid user. The second test writes a file that cannot be
 * decoded and expects the screen to finish with a toast.
 */
package com.miritix.camera.android.artfilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.miritix.camera.android.artfilter.filters.artfilter2_ring.RingFilterGroup;
import com.miritix.camera.android.filter.image.FilterImageUtils;
import com.miritix.camera.android.gallery.GalleryPick;
import com.miritix.camera.android.subscribe.ui.SubscribeActivity;
import com.sq.magic.camera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** An art style on a picked photo (gallery mode 36), its sliders, and the VIP-only save. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArtFilterJobTest {

    /**
     * Asserts the intent's target before building the screen, so a change in where mode 36 routes
     * fails here and not in a later step.
     */
    static ArtFilterActivity open() throws Exception {
        Intent intent = GalleryPick.pick(36);
        assertEquals(ArtFilterActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ArtFilterActivity.class, intent).setup().get();
    }

    static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // A single event at (5, 5) in the view's own coordinates, stamped with the current uptime
        // as both down and event time.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 5, 5, 0));
    }

    @Test
    public void styleAndSlidersShowOnThePhotoAndSaveAsksUnpaidUsersToSubscribe() throws Exception {
        // A 120x160 portrait, so the ratio check below expects height / width = 160 / 120 ≈ 1.33
        // after decoding, within 0.02.
        GalleryPick.photo(GalleryPick.portrait(120, 160, true));
        ArtFilterActivity art = open();
        FilterImageUtils gpu = art.gpuImageView.getGPUImage();
        // Decoding and filter setup finish asynchronously, so the test polls until the activity's
        // filter is the one set on the GPU image.
        GalleryPick.idleUntil(() -> art.filter != null && gpu.filter == art.filter);
        // the picked photo is on the view (decoded fitted to the screen)
        assertEquals(160f / 120f, gpu.currentBitmap.getHeight() / (float) gpu.currentBitmap.getWidth(), 0.02f);

        // the second style is free: tapping it puts the cartoon style on the photo
        assertEquals(15, art.recyclerView.getAdapter().getItemCount());
        // Cell 1 is the second style; the click must land on the item's root layout, which is the
        // view that selects the style.
        GalleryPick.cell(art.recyclerView, 1).findViewById(R.id.artfilter_item_root_layout).performClick();
        assertTrue(art.filter instanceof RingFilterGroup);
        assertSame(art.filter, gpu.filter);
        assertEquals(View.VISIBLE, art.saturationLayout.getVisibility());
        assertEquals(View.VISIBLE, art.contrastLayout.getVisibility());

        // Worked numbers: saturation 80 on 0..100 maps onto 0..2 as 1.6, and contrast 20 maps onto
        // 0.4..1.6 as 0.4 + 0.2 × 1.2 = 0.64.
        art.saturationSeekBar.setProgress(80);
        art.contrastSeekBar.setProgress(20);
        // the style's lookup reports saturation (0..2) as getIntensity and contrast (0.4..1.6) as getSaturation
        assertEquals(1.6f, art.filter.getIntensity(), 1e-4f);
        assertEquals(0.64f, art.filter.getSaturation(), 1e-4f);

        // holding compare shows the photo unfiltered; letting go rebuilds the style with the sliders' values
        View compare = art.findViewById(R.id.compare);
        touch(compare, MotionEvent.ACTION_DOWN);
        // While compare is held, the GPU image shows originalFilter in place of the style.
        assertSame(art.originalFilter, gpu.filter);
        RingFilterGroup before = (RingFilterGroup) art.filter;
        touch(compare, MotionEvent.ACTION_UP);
        // Release installs a new filter object, not the one shown before, and it keeps the slider
        // values 1.6 and 0.64.
        assertNotSame(before, gpu.filter);
        assertSame(art.filter, gpu.filter);
        assertEquals(1.6f, art.filter.getIntensity(), 1e-4f);
        assertEquals(0.64f, art.filter.getSaturation(), 1e-4f);

        // save is VIP only: an unpaid user is sent to the subscription screen, nothing is saved
        File album = new File(com.miritix.camera.android.contant.AppConstants.appPhotoPath);
        // Counts album files before the tap; a missing folder counts as 0, so the comparison after
        // the tap still works.
        int saved = album.exists() ? album.list().length : 0;
        art.findViewById(R.id.save).performClick();
        Intent next = shadowOf(art).getNextStartedActivity();
        assertEquals(SubscribeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(15, next.getIntExtra(SubscribeActivity.EXTRA_FROM, 0));
        assertEquals(art.getString(R.string.time_machine_save_tip), ShadowToast.getTextOfLatestToast());
        // An unchanged count shows that no file was written.
        assertEquals(saved, album.exists() ? album.list().length : 0);
    }

    @Test
    public void photoThatWontDecodeClosesTheScreen() throws Exception {
        // GalleryPick.photo creates the file under the picked path, and the text then overwrites
        // it, so the file exists but holds no image.
        File broken = GalleryPick.photo(GalleryPick.portrait(40, 40, false));
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write("not a picture".getBytes());
        }
        ArtFilterActivity art = open();
        // The failure is handled asynchronously, so the test waits until the activity is finishing
        // before reading the toast.
        GalleryPick.idleUntil(art::isFinishing);
        assertEquals(art.getString(R.string.load_image_failed), ShadowToast.getTextOfLatestToast());
    }
}
