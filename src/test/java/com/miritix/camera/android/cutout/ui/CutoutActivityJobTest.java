/*
 * Drives the cut-out flow end to end. GalleryPick supplies a 240x320 portrait, with or without a
 * face, and picks mode 37, which must resolve to CutoutActivity. With a face, CutoutActivity
 * starts CutoutCompoundNewActivity with the path of a foreground PNG and finishes itself. The
 * result screen then composes onto the background taken from NewMainFragment's static fields, and
 * the saved file is checked. Without a face, the activity finishes with a toast and starts
 * nothing.
 */
package com.miritix.camera.android.cutout.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.miritix.camera.android.changehair.ChangeHairCompoundActivityTest;
import com.miritix.camera.android.cutout.widget.CutoutEditView;
import com.miritix.camera.android.database.store.DbStoreBean;
import com.miritix.camera.android.gallery.GalleryPick;
import com.miritix.camera.android.main.ui.NewMainFragment;
import com.sq.magic.camera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** The one-tap cut-out, from the gallery's mode 37 to the saved background change. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CutoutActivityJobTest {

    /**
     * setup() runs create, start and resume; the face flag only controls the photo GalleryPick
     * generates.
     */
    static ActivityController<CutoutActivity> open(boolean face) throws Exception {
        GalleryPick.photo(GalleryPick.portrait(240, 320, face));
        Intent intent = GalleryPick.pick(37);
        assertEquals(CutoutActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CutoutActivity.class, intent).setup();
    }

    @Test
    public void faceIsCutOutAndLaidOnTheChosenBackground() throws Exception {
        // the background the home screen's change-background item chose
        Bitmap bg = Bitmap.createBitmap(200, 260, Bitmap.Config.ARGB_8888);
        bg.eraseColor(Color.GREEN);
        DbStoreBean item = ChangeHairCompoundActivityTest.item(ChangeHairCompoundActivityTest.writePng("bg.png", bg));
        // The cut-out flow reads the background from these static fields, so they must be set
        // before the activity opens.
        NewMainFragment.changeBgItem = item;
        NewMainFragment.changeBgItems = new ArrayList<>();
        NewMainFragment.changeBgItems.add(item);

        CutoutActivity cutout = open(true).get();
        // peek does not consume the intent, so the getNextStartedActivity call below still returns
        // it.
        GalleryPick.idleUntil(() -> shadowOf(cutout).peekNextStartedActivity() != null);
        Intent next = shadowOf(cutout).getNextStartedActivity();
        assertEquals(CutoutCompoundNewActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(cutout.isFinishing());
        // the foreground PNG: the face kept, the grey backdrop gone
        Bitmap foreground = BitmapFactory.decodeFile(next.getStringExtra(CutoutActivity.CUTOUT_PATH));
        // An alpha threshold of 200 rather than 255 tolerates a soft mask.
        assertTrue(Color.alpha(foreground.getPixel(120, 120)) > 200);
        assertEquals(0, Color.alpha(foreground.getPixel(5, 5)));

        CutoutCompoundNewActivity result = Robolectric.buildActivity(CutoutCompoundNewActivity.class, next).setup().get();
        CutoutEditView view = result.findViewById(R.id.cutout_edit_view);
        // The sticker and the background load asynchronously, so saving before both are present
        // would capture an incomplete picture.
        GalleryPick.idleUntil(() -> view.getStickers().size() == 1 && view.getImageBitmap() != null);
        Bitmap saved = BitmapFactory.decodeFile(ChangeHairCompoundActivityTest.save(result.findViewById(R.id.edit_save)).getAbsolutePath());
        // The saved image takes the 200 px width of the background, not the 240 px of the photo,
        // and background green shows at the corner.
        assertEquals(200, saved.getWidth());
        assertTrue(Color.green(saved.getPixel(2, 2)) > 200);
    }

    @Test
    public void photoWithoutAFaceIsRefused() throws Exception {
        CutoutActivity cutout = open(false).get();
        GalleryPick.idleUntil(cutout::isFinishing);
        // Compared as exact text, so any wording change to the message breaks this test.
        assertEquals("未识别到人脸，请换张照片！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(cutout).getNextStartedActivity());
    }
}
