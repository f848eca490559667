/*
 * Runs face swap from the gallery to payment. Gallery mode 40 runs face detection first and opens
 * FaceSwapActivity only for a photo with a face, passing 162 landmark floats. The activity builds
 * its filter once the photo has loaded, and choosing a template shows a loading layer until a
 * frame is drawn by calling the renderer's GL callbacks by hand. When unpaid, the VIP tip shows
 * and save goes to SubscribeActivity. A purchase made while a second swap screen's photo load is
 * held back makes that screen build the paid filter.
 */
package com.miritix.camera.android.faceSwap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.android.vending.billing.InAppBillingService;
import com.miritix.camera.android.faceSwap.util.FaceSwapDataUtil;
import com.miritix.camera.android.filter.base.GLConstants;
import com.miritix.camera.android.gallery.GalleryActivity;
import com.miritix.camera.android.gallery.GalleryPick;
import com.miritix.camera.android.subscribe.ui.SubscribeActivity;
import com.miritix.camera.android.vip.util.VipUtil;
import com.sq.magic.camera.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.android.OpenCVLoader;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/**
 * Face swap with a built-in template, from the gallery's mode 40. The preview frame is
 * drawn by hand, as the GL thread would draw it (Robolectric's GLES is a no-op); OpenCV's
 * seamless clone runs for real on what the no-op GL reads back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceSwapJobTest {
    /**
     * The product id that the billing fake is given and then marked as paid.
     */
    static final String YEARLY = "yearlyvip8388.apluscam";

    @After
    public void resetStore() {
        // addProduct and setPaid are static calls on the billing fake, so its store is reset after
        // each test so that no later test starts out paid.
        InAppBillingService.reset();
    }

    @Test
    public void templateFaceIsSwappedInAndUnpaidSaveAsksToSubscribe() throws Exception {
        assertTrue(OpenCVLoader.initDebug()); // as the home screen does at start
        // Two 120 by 160 portrait photos, one drawn with a face and one without.
        File noFace = GalleryPick.photo(GalleryPick.portrait(120, 160, false));
        File face = GalleryPick.photo(GalleryPick.portrait(120, 160, true));
        GalleryActivity gallery = GalleryPick.open(40);

        // no face in the photo: the gallery says so and opens nothing
        GalleryPick.tap(gallery, noFace);
        // Detection finishes off the tap itself, so the test polls until the failure layer shows.
        GalleryPick.idleUntil(() -> gallery.findViewById(R.id.faceswap_detect_fail_layout).getVisibility() == View.VISIBLE);
        assertNull(shadowOf(gallery).getNextStartedActivity());
        // Retake dismisses the failure layer so that the next photo can be picked.
        gallery.findViewById(R.id.faceswap_detect_fail_retake).performClick();

        GalleryPick.tap(gallery, face);
        GalleryPick.idleUntil(() -> shadowOf(gallery).peekNextStartedActivity() != null);
        Intent next = shadowOf(gallery).getNextStartedActivity();
        assertEquals(FaceSwapActivity.class.getName(), next.getComponent().getClassName());
        float[] landmarks = next.getFloatArrayExtra(FaceSwapActivity.EXTRA_FACE_DATA);
        // 162 floats are 81 (x, y) points.
        assertEquals(162, landmarks.length);
        // the chin (point 6) is centred under the face: the photo's middle column
        assertEquals(0.5f, landmarks[12] / (landmarks[0] + landmarks[24]), 0.02f);

        FaceSwapActivity swap = Robolectric.buildActivity(FaceSwapActivity.class, next).setup().get();
        // The filter is built only after the photo loads, so the test waits for it. It must be the
        // very filter that the GPUImage renders with.
        GalleryPick.idleUntil(() -> swap.faceSwapFilter != null);
        assertSame(swap.faceSwapFilter, swap.gpuImageView.getGPUImage().filter);

        // the second built-in template
        assertEquals(FaceSwapDataUtil.getFaceSwapItems().size(), swap.recyclerView.getAdapter().getItemCount());
        // Cell 1 of the template list is the second built-in template.
        GalleryPick.cell(swap.recyclerView, 1).findViewById(R.id.timemachine_item_root_layout).performClick();
        assertEquals(1, swap.selectedIndex);
        assertEquals(View.VISIBLE, swap.loadingLayout.getVisibility());
        GLConstants renderer = swap.gpuImageView.getGPUImage().session;
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 720, 960);
        // The GL thread would call these in this order: surface created, size set to 720 by 960,
        // then a frame drawn. The drawn frame is what ends the loading.
        renderer.onDrawFrame(null);
        GalleryPick.idleUntil(() -> swap.loadingLayout.getVisibility() == View.GONE);
        // unpaid: the direct-output preview with the VIP tip
        assertEquals(View.VISIBLE, swap.vipTipLayout.getVisibility());

        swap.findViewById(R.id.save).performClick();
        Intent subscribe = shadowOf(swap).getNextStartedActivity();
        assertEquals(SubscribeActivity.class.getName(), subscribe.getComponent().getClassName());
        // The subscribe screen is told where it was opened from through EXTRA_FROM.
        assertEquals(21, subscribe.getIntExtra(SubscribeActivity.EXTRA_FROM, 0));

        // the subscription succeeds while another face swap still loads its photo (held until then)
        PausedExecutorService background = new PausedExecutorService();
        // The executor is swapped only while the second activity is built, so that only its photo
        // load is queued on the paused executor. Setting it back to null lets later tasks run as
        // usual.
        ShadowPausedAsyncTask.overrideExecutor(background);
        FaceSwapActivity loading = Robolectric.buildActivity(FaceSwapActivity.class, next).setup().get();
        ShadowPausedAsyncTask.overrideExecutor(null);
        InAppBillingService.addProduct(YEARLY, "$83.88");
        InAppBillingService.setPaid(YEARLY, "purchase.AO-J1Oabc");
        SubscribeActivity plans = Robolectric.buildActivity(SubscribeActivity.class, subscribe).setup().get();
        // The plan screen shows the yearly price once the store query returns.
        GalleryPick.idleUntil(() -> plans.yearView.getText().toString().contains("$83.88"));
        plans.findViewById(R.id.sub_buy).performClick();
        // Buying turns VipUtil to VIP, and the first swap screen, which is still open, hides its
        // tip in response.
        GalleryPick.idleUntil(() -> VipUtil.isVip() && swap.vipTipLayout.getVisibility() == View.GONE);
        // its filter, built once the photo is in, is the paid one (no direct output)
        background.runAll();
        GalleryPick.idleUntil(() -> loading.faceSwapFilter != null);
        // The held photo load finishes only after payment, so the filter it builds has
        // directOutput off.
        assertFalse(ReflectionHelpers.getField(loading.faceSwapFilter, "directOutput"));
    }
}
