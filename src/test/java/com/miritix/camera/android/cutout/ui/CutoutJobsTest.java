/*
 * Covers two routes into the cut-out screens. The first starts the result screen directly with a
 * red 100x100 cut-out over a green 200x200 background and checks the saved image. It then follows
 * the "more" button to the template picker, opens the first cover in CutoutCompoundActivity,
 * switches to a solid colour from tab 0 and checks the saved colour. The second checks that the
 * preview's "use" button stores the chosen background on NewMainFragment and opens the gallery in
 * mode 37.
 */
package com.miritix.camera.android.cutout.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.miritix.camera.android.changehair.ChangeHairCompoundActivityTest;
import com.miritix.camera.android.cutout.widget.CutoutEditView;
import com.miritix.camera.android.database.store.DbStoreBean;
import com.miritix.camera.android.editnew.ResourcePreviewActivity;
import com.miritix.camera.android.gallery.GalleryActivity;
import com.miritix.camera.android.main.ui.NewMainFragment;
import com.sq.magic.camera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CutoutJobsTest {

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void resultScreenLaysTheCutoutOnTheBackgroundAndSaves() throws Exception {
        Bitmap cut = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        Bitmap bg = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        bg.eraseColor(Color.GREEN);
        new android.graphics.Canvas(cut).drawColor(Color.RED);
        File cutFile = ChangeHairCompoundActivityTest.writePng("cut.png", cut);
        DbStoreBean item = ChangeHairCompoundActivityTest.item(ChangeHairCompoundActivityTest.writePng("bg.png", bg));
        ArrayList<DbStoreBean> items = new ArrayList<>();
        items.add(item);
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        CutoutCompoundNewActivity.startCutoutResultActivity(launcher, item, items, 10002, cutFile.getAbsolutePath());
        CutoutCompoundNewActivity activity = Robolectric.buildActivity(CutoutCompoundNewActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        CutoutEditView view = activity.findViewById(R.id.cutout_edit_view);
        // Waits until the sticker is added and the background has loaded at its own 200 px width,
        // so the save below sees both.
        ChangeHairCompoundActivityTest.idleUntil(() -> view.getStickers().size() == 1 && view.getImageBitmap().getWidth() == 200);
        Bitmap result = BitmapFactory.decodeFile(ChangeHairCompoundActivityTest.save(activity.findViewById(R.id.edit_save)).getAbsolutePath());
        // The saved output takes the background's size; green at (2,2) means the background shows
        // where the cut-out does not reach.
        assertEquals(200, result.getWidth());
        assertTrue(Color.green(result.getPixel(2, 2)) > 200);

        activity.findViewById(R.id.cutout_more).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CutoutTemplateActivity.class.getName(), next.getComponent().getClassName());
        // The more button marks the template screen as opened from a result screen through this
        // extra.
        assertTrue(next.getBooleanExtra("EXTRA_IS_PRE_RESULT", false));
        // Mounted storage plus preloaded resources give the template tabs rows to list; without
        // them the covers list stays empty and the wait below times out.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        com.miritix.camera.android.database.ResourceDatabase.preloadResources();
        CutoutTemplateActivity templates = Robolectric.buildActivity(CutoutTemplateActivity.class, next).setup().get();
        ChangeHairCompoundActivityTest.idleUntil(() -> templates.fragments.size() == 4);
        CutoutTabFragment tab = (CutoutTabFragment) templates.fragments.get(0);
        ChangeHairCompoundActivityTest.idleUntil(() -> tab.getView() != null
                && ((android.support.v7.widget.RecyclerView) tab.getView()).getAdapter().getItemCount() > 0);
        android.support.v7.widget.RecyclerView covers = (android.support.v7.widget.RecyclerView) tab.getView();
        // A RecyclerView only creates item views during layout, and nothing lays this one out in
        // the test, so it is measured and laid out by hand before child 0 is clicked.
        covers.measure(android.view.View.MeasureSpec.makeMeasureSpec(320, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY));
        covers.layout(0, 0, 320, 480);
        covers.getChildAt(0).findViewById(R.id.cutout_cover_img).performClick();
        Intent compound = shadowOf(templates).getNextStartedActivity();
        assertEquals(CutoutCompoundActivity.class.getName(), compound.getComponent().getClassName());
        CutoutCompoundActivity cca = Robolectric.buildActivity(CutoutCompoundActivity.class, compound).setup().get();
        CutoutEditView ccaView = cca.findViewById(R.id.cutout_edit_view);
        assertNotNull(ccaView.getImageBitmap());
        // Advances the clock 1.5 s so delayed main-thread tasks of the compound screen run before
        // the sticker wait.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
        ChangeHairCompoundActivityTest.idleUntil(() -> ccaView.getStickers().size() == 1);
        // Recorded before the background change so the assertion below can show the cut-out kept
        // its size.
        float cutoutWidth = ccaView.getStickers().get(0).getRect().width();
        // the solid colour entry of tab 0
        android.support.v7.widget.RecyclerView page0 = (android.support.v7.widget.RecyclerView) ((android.support.v4.view.ViewPager) cca.findViewById(R.id.cutout_vp)).getChildAt(0);
        ChangeHairCompoundActivityTest.idleUntil(() -> page0.getAdapter() != null && page0.getAdapter().getItemCount() > 1);
        page0.measure(android.view.View.MeasureSpec.makeMeasureSpec(320, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(100, android.view.View.MeasureSpec.EXACTLY));
        page0.layout(0, 0, 320, 100);
        // Clicking the first entry selects it; edit_confirm then applies it.
        page0.getChildAt(0).findViewById(R.id.content_layout).performClick();
        cca.findViewById(R.id.edit_confirm).performClick();
        // the cut-out keeps its size on the screen-wide colour background
        assertEquals(cutoutWidth, ccaView.getStickers().get(0).getRect().width(), cutoutWidth / 20);
        Bitmap saved = BitmapFactory.decodeFile(ChangeHairCompoundActivityTest.save(cca.findViewById(R.id.edit_save)).getAbsolutePath());
        int[] colors = cca.getResources().getIntArray(R.array.font_color_list);
        // The bottom-right corner of the saved image must carry entry 1 of font_color_list, the
        // colour the first solid entry selects.
        assertEquals(colors[1], saved.getPixel(saved.getWidth() - 2, saved.getHeight() - 2));
    }

    @Test
    public void previewUsePicksTheBackgroundAndOpensTheGallery() {
        // The item has only an id and a name; no file is needed, because the test stops at the
        // gallery launch.
        DbStoreBean item = new DbStoreBean();
        item.setServerId(5);
        item.setName("bg");
        ArrayList<DbStoreBean> items = new ArrayList<>();
        items.add(item);
        NewMainFragment.changeBgItems = items;
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        ResourcePreviewActivity.startResourcePreviewActivity(launcher, item, items);
        ResourcePreviewActivity preview = Robolectric.buildActivity(ResourcePreviewActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        preview.findViewById(R.id.preview_use).performClick();
        // Compared by server id rather than identity, so a copied item would also pass.
        assertEquals(item.getServerId(), NewMainFragment.changeBgItem.getServerId());
        Intent gallery = shadowOf(preview).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        // Mode 37 is the same gallery mode that CutoutActivityJobTest picks to reach
        // CutoutActivity.
        assertEquals(37, gallery.getIntExtra("type_album_or_edit", 0));
    }
}
