/*
 * Robolectric test that takes one user through the whole time machine flow with native graphics:
 * subscribe when the pick is refused, fail detection on a plain photo, open the machine on a face,
 * adjust it and save. It ends by checking that a screen destroyed before its background decode
 * completes sets nothing up. resetStore clears InAppBillingService after each test.
 */
package com.miritix.camera.android.TimeMachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.vending.billing.InAppBillingService;
import com.miritix.camera.android.TimeMachine.filter.TimeMachineFilterGroup;
import com.miritix.camera.android.gallery.BigPhotoActivity;
import com.miritix.camera.android.gallery.GalleryActivity;
import com.miritix.camera.android.gallery.GalleryPick;
import com.miritix.camera.android.subscribe.ui.SubscribeActivity;
import com.miritix.camera.android.vip.util.VipUtil;
import com.sq.magic.camera.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * The time machine from the gallery's mode 35. A picked photo is read for a face only for
 * VIP users, so the user first subscribes through the mask's offer (the billing stand-in is paid
 * by this test's own call).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TimeMachineJobTest {
    /**
     * Product id that the test prices and marks as paid before buying.
     */
    static final String YEARLY = "yearlyvip8388.apluscam";

    @After
    public void resetStore() {
        // Clears the products and payments set during the test, so this billing setup does not
        // carry into later tests.
        InAppBillingService.reset();
    }

    @Test
    public void subscriberAgesTheFaceAndSavesIt() throws Exception {
        File noFace = GalleryPick.photo(GalleryPick.portrait(120, 160, false));
        // The face portrait is copied to a mutable ARGB_8888 bitmap, since a Canvas can draw only
        // on a mutable bitmap.
        Bitmap portrait = GalleryPick.portrait(120, 160, true).copy(Bitmap.Config.ARGB_8888, true);
        // dark hair above the face
        new Canvas(portrait).drawRect(40, 8, 80, 30, new Paint());
        // The default Paint fills opaque black, so x 40..80, y 8..30 of the 120x160 portrait is
        // the dark band that the mask checks below sample at row 20.
        File face = GalleryPick.photo(portrait);
        GalleryActivity gallery = GalleryPick.open(35);

        // unpaid: the pick shows the time machine's offer, and its button opens the subscription screen
        GalleryPick.tap(gallery, face);
        View offer = gallery.findViewById(R.id.sub_top_mask_layout);
        assertEquals(View.VISIBLE, offer.getVisibility());
        // the folder list stays hidden behind the offer once its slide-in ends
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, gallery.findViewById(R.id.all_album_rv).getVisibility());
        // Picking alone starts no activity; only the offer's button does.
        assertNull(shadowOf(gallery).getNextStartedActivity());
        gallery.findViewById(R.id.timemachine_sub_confirm).performClick();
        Intent subscribe = shadowOf(gallery).getNextStartedActivity();
        assertEquals(SubscribeActivity.class.getName(), subscribe.getComponent().getClassName());
        // Price and payment are registered before SubscribeActivity is built from the captured
        // intent, so the screen sees them from its first query.
        InAppBillingService.addProduct(YEARLY, "$83.88");
        InAppBillingService.setPaid(YEARLY, "purchase.AO-J1Oabc");
        SubscribeActivity plans = Robolectric.buildActivity(SubscribeActivity.class, subscribe).setup().get();
        // Waits until the yearly plan shows the registered price, so the product has loaded before
        // the buy button is pressed.
        GalleryPick.idleUntil(() -> plans.yearView.getText().toString().contains("$83.88"));
        plans.findViewById(R.id.sub_buy).performClick();
        // The purchase must both make VipUtil.isVip true and hide the same offer view that was
        // checked earlier.
        GalleryPick.idleUntil(() -> VipUtil.isVip() && offer.getVisibility() == View.GONE);

        // no face in the photo: the gallery says so and opens nothing
        GalleryPick.tap(gallery, noFace);
        // The failure panel appears asynchronously, so the test idles until it is visible.
        GalleryPick.idleUntil(() -> gallery.findViewById(R.id.faceswap_detect_fail_layout).getVisibility() == View.VISIBLE);
        assertNull(shadowOf(gallery).getNextStartedActivity());
        gallery.findViewById(R.id.faceswap_detect_fail_retake).performClick();

        GalleryPick.tap(gallery, face);
        // peek leaves the intent queued, so getNextStartedActivity below can take and check it.
        GalleryPick.idleUntil(() -> shadowOf(gallery).peekNextStartedActivity() != null);
        Intent next = shadowOf(gallery).getNextStartedActivity();
        assertEquals(TimeMachineActivity.class.getName(), next.getComponent().getClassName());
        // Built from the exact intent the gallery started, so the activity gets the same extras.
        TimeMachineActivity machine = Robolectric.buildActivity(TimeMachineActivity.class, next).setup().get();
        AppCompatSeekBar age = machine.findViewById(R.id.timemachine_seekbar);
        AppCompatSeekBar hair = machine.findViewById(R.id.hair_seekbar);
        // the hair mask, the hair tint and the landmarks joined into the filter on the view
        GalleryPick.idleUntil(age::isEnabled);
        // Private fields are read by name through reflection, so renaming them in
        // TimeMachineActivity breaks this test.
        TimeMachineFilterGroup filter = ReflectionHelpers.getField(machine, "filter");
        assertNotNull(filter);
        assertNotNull(ReflectionHelpers.getField(machine, "faceBean"));
        // the hair model's mask (red) is set on the dark hair, not on the face or the background
        Bitmap mask = ReflectionHelpers.getField(machine, "resultBitmap");
        int mw = mask.getWidth(), mh = mask.getHeight();
        // Rows and columns scale from the 160-pixel source: row 20 lies in the drawn band (8..30),
        // row 64 lies below it, and column w/10 (12 of 120) lies left of the band's 40..80.
        assertTrue(Color.red(mask.getPixel(mw / 2, mh * 20 / 160)) > 200);
        assertEquals(0, Color.red(mask.getPixel(mw / 2, mh * 64 / 160)));
        assertEquals(0, Color.red(mask.getPixel(mw / 10, mh * 20 / 160)));

        // 90 years, then the age and hair strengths
        RecyclerView ages = machine.findViewById(R.id.timemachine_recyclerview);
        // Five age choices; index 4 is the last, matched against the age_90 drawable below.
        assertEquals(5, ages.getAdapter().getItemCount());
        GalleryPick.cell(ages, 4).findViewById(R.id.timemachine_item_root_layout).performClick();
        Bitmap ninety = BitmapFactory.decodeResource(machine.getResources(), R.drawable.age_90);
        // sameAs compares size, config and pixels, so the cached bitmap at index 4 must equal the
        // freshly decoded drawable.
        assertTrue(ninety.sameAs(((java.util.HashMap<Integer, Bitmap>) ReflectionHelpers.getField(machine, "ageBitmapCache")).get(4)));
        // The assertions expect strength = progress / 100, so 80 gives 0.8 and 30 gives 0.3,
        // within 1e-4.
        age.setProgress(80);
        hair.setProgress(30);
        assertEquals(0.8f, (float) ReflectionHelpers.getField(machine, "ageStrength"), 1e-4f);
        assertEquals(0.3f, (float) ReflectionHelpers.getField(machine, "hairStrength"), 1e-4f);

        // the save renders the photo through the filter and goes through ImageSaver to the big-photo screen
        Bitmap saved = BitmapFactory.decodeFile(GalleryPick.saveWith(machine.findViewById(R.id.save)).getAbsolutePath());
        assertNotNull(saved);
        GalleryPick.idleUntil(machine::isFinishing);
        assertEquals(BigPhotoActivity.class.getName(), shadowOf(machine).getNextStartedActivity().getComponent().getClassName());

        // the user leaves the screen while the photo decodes (held until then): the late decode sets nothing up
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        TimeMachineActivity left = Robolectric.buildActivity(TimeMachineActivity.class, next).setup().pause().stop().destroy().get();
        // Running the queued work and then idling the main looper delivers any late result to the
        // destroyed activity.
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        // sourceBitmap staying null shows the late result was dropped rather than applied.
        assertNull(ReflectionHelpers.getField(left, "sourceBitmap"));
    }
}
