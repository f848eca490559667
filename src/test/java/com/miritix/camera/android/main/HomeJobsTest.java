/*
 * Exercises the splash and home screens in Robolectric against a local StoreServer, which setUp
 * starts and points StoreHttpUtils at and tearDown stops. The splash test walks the privacy dialog
 * through cancel, confirm and a later start. The home tests grant every runtime permission, build
 * HomeActivity and tap tiles to read the started intents. They also check the resource feed's
 * fallback from server to cached copy to built-in list, and the guide and wallpaper prompt on the
 * first visit. Preferences and static item lists carry over between tests, so each test sets the
 * flags it needs first.
 */
package com.miritix.camera.android.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.changehair.ChangeHairCompoundActivity;
import com.miritix.camera.android.database.store.DbStoreBean;
import com.miritix.camera.android.edit.sticker.view.StickerEditView;
import com.miritix.camera.android.gallery.GalleryActivity;
import com.miritix.camera.android.gallery.GalleryPick;
import com.miritix.camera.android.highlight.core.GuideController;
import com.miritix.camera.android.main.ui.NewMainFragment;
import com.miritix.camera.android.photoframe.PhotoFrameCompoundActivity;
import com.miritix.camera.android.setting.AboutActivity;
import com.miritix.camera.android.store.util.StoreHttpUtils;
import com.miritix.camera.android.subscribe.ui.SubscribeActivity;
import com.miritix.camera.android.util.ClickUtil;
import com.miritix.camera.android.util.PreferenceUtil;
import com.sq.magic.camera.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import storeserver.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    @Before
    public void setUp() throws Exception {
        StoreServer.start();
        // Set after the server starts, so the store's requests go to its address.
        StoreHttpUtils.apiBaseUrl = StoreServer.baseUrl();
    }

    @After
    public void tearDown() {
        StoreServer.stop();
    }

    /**
     * Runs the main looper and tests the condition up to 100 times, sleeping 50 ms between tries,
     * about five seconds, then fails; each check comes after an idle, so posted work has run.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    private static Dialog privacyDialog() {
        // Only the latest dialog is checked; it counts as the privacy dialog if it is showing and
        // has tv_confirm, otherwise null keeps await waiting.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.tv_confirm) != null ? dialog : null;
    }

    @Test
    public void coldStartAsksPrivacyOnceConfirmGoesHomeCancelFinishes() throws Exception {
        SplashActivity cancelled = Robolectric.buildActivity(SplashActivity.class).setup().get();
        await(() -> privacyDialog() != null);
        // Cancel finishes the splash without starting any screen.
        privacyDialog().findViewById(R.id.tv_cancel).performClick();
        assertTrue(cancelled.isFinishing());
        assertNull(shadowOf(cancelled).getNextStartedActivity());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        await(() -> privacyDialog() != null);
        privacyDialog().findViewById(R.id.tv_confirm).performClick();
        // Confirming clears first_in_app, which is why the third start below goes home with no
        // dialog.
        assertFalse(PreferenceUtil.getBoolean("first_in_app", true));
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("userEnter", false));

        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // No dialog is expected now, but the home intent may be posted later, so the test polls
        // for it.
        await(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    private static HomeActivity home() {
        // All five runtime permissions are granted before the activity is built, so its setup
        // finds them held.
        shadowOf(CameraApp.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE);
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static Intent tap(HomeActivity activity, int id) {
        // Looked up in the home fragment's view; on failure the assert message gives the id's
        // resource entry name.
        View tile = activity.homeFragment.getView().findViewById(id);
        assertNotNull(activity.getResources().getResourceEntryName(id), tile);
        tile.performClick();
        ShadowLooper.idleMainLooper();
        // Takes the next started intent off the queue, or null if the tap started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void everyHomeTileOpensItsScreen() {
        // Marks the guide as done first; the last test shows the guide appears when this flag is
        // unset.
        PreferenceUtil.putBoolean("SP_NEW_USER_GUID_COMPLETE", true);
        HomeActivity activity = home();
        // camera permission held: the pages scroll between home and the camera
        assertTrue(activity.mVpMain.scrollEnabled);
        // Each pair is a tile id and the gallery mode it must send in type_album_or_edit; some
        // modes repeat, for example home_edit and func_edit_pic both give 1.
        int[][] galleryTiles = {
                {R.id.home_gallery, 0}, {R.id.home_edit, 1}, {R.id.home_beauty, 3},
                {R.id.home_collage, 30}, {R.id.home_flow, 32}, {R.id.func_edit_pic, 1},
                {R.id.func_dynamic_wall_paper, 32}, {R.id.func_pintu, 30},
        };
        for (int[] tile : galleryTiles) {
            Intent gallery = tap(activity, tile[0]);
            assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
            assertEquals(activity.getResources().getResourceEntryName(tile[0]), tile[1],
                    gallery.getIntExtra("type_album_or_edit", -1));
        }
        assertEquals(AboutActivity.class.getName(), tap(activity, R.id.iv_main_setting).getComponent().getClassName());
        assertEquals(SubscribeActivity.class.getName(), tap(activity, R.id.iv_crown).getComponent().getClassName());

        // These tiles open no new screen: they move the pager to the camera page, item 1, and set
        // cameraType to the given mode.
        int[][] cameraTiles = {{R.id.home_timemachine, 35}, {R.id.home_faceSwap, 40}};
        for (int[] tile : cameraTiles) {
            tap(activity, tile[0]);
            assertEquals(1, activity.mVpMain.getCurrentItem());
            assertEquals(tile[1], activity.cameraType);
            // the face cameras keep the album, which opens the gallery in their mode
            View album = activity.controlFragment.bottomView.galleryBtn;
            assertEquals(View.VISIBLE, album.getVisibility());
            album.performClick();
            assertEquals(tile[1], shadowOf(activity).getNextStartedActivity().getIntExtra("type_album_or_edit", -1));
            // Goes back to the home page so the next tile is tapped from there.
            activity.mVpMain.setCurrentItem(0);
        }
    }

    @Test
    public void resourceFeedComesFromTheServerThenItsCacheThenTheBuiltInList() throws Exception {
        PreferenceUtil.putBoolean("SP_NEW_USER_GUID_COMPLETE", true);
        // Clears the static lists left by any earlier run so they are filled again during this
        // test.
        NewMainFragment.changeHairItems = NewMainFragment.photoFrameItems = null;
        HomeActivity home = home();
        NewMainFragment fragment = home.homeFragment;
        // More than one page title means the server's categories have arrived.
        await(() -> fragment.pageTitles.size() > 1);
        assertEquals(Arrays.asList("全部", "Hot Effects", "Backgrounds", "Hairstyles", "Photo Frames"), fragment.pageTitles);
        assertTrue(packages(fragment.items).contains("com.filter.plugins.sunset"));
        // the hair and frame tiles open their galleries, and a picked photo gets the server's pictures
        assertEquals(50, tap(home, R.id.func_change_hair).getIntExtra("type_album_or_edit", -1));
        assertEquals(51, tap(home, R.id.func_fugu_xiangkuang).getIntExtra("type_album_or_edit", -1));
        GalleryPick.photo(GalleryPick.portrait(120, 160, false));
        ChangeHairCompoundActivity hair = Robolectric.buildActivity(ChangeHairCompoundActivity.class, GalleryPick.pick(50)).setup().get();
        // The change-hair screen is ready once its sticker view holds exactly one sticker.
        GalleryPick.idleUntil(() -> ((StickerEditView) hair.findViewById(R.id.hair_edit_view)).getStickers().size() == 1);
        // Sleeping 10 ms past ClickUtil.MIN_INTERVAL spaces the two screen starts by more than
        // that interval.
        Thread.sleep(ClickUtil.MIN_INTERVAL + 10);
        PhotoFrameCompoundActivity frame = Robolectric.buildActivity(PhotoFrameCompoundActivity.class, GalleryPick.pick(51)).setup().get();
        GalleryPick.idleUntil(() -> ((ImageView) frame.findViewById(R.id.frame_image)).getDrawable() != null);

        // With the server stopped, a reload must still show sunset, so it comes from what the
        // first load cached.
        StoreServer.stop();
        fragment.items.clear();
        fragment.loadFlows();
        await(() -> fragment.items.size() > 0);
        assertTrue(packages(fragment.items).contains("com.filter.plugins.sunset"));

        // Emptying FLOW_CACHE leaves only the built-in list, which has rainbow but not sunset.
        PreferenceUtil.putString("FLOW_CACHE", "");
        fragment.items.clear();
        fragment.loadFlows();
        await(() -> fragment.items.size() > 0);
        assertTrue(packages(fragment.items).contains("com.filter.plugins.rainbow"));
        assertFalse(packages(fragment.items).contains("com.filter.plugins.sunset"));
    }

    private static List<String> packages(List<DbStoreBean> beans) {
        List<String> names = new ArrayList<>();
        for (DbStoreBean bean : beans) {
            names.add(bean.getPackageName());
        }
        return names;
    }

    /**
     * The guide overlay is the content child whose class is nested in GuideController; null when
     * no such child is attached.
     */
    private static View guideOverlay(HomeActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i).getClass().getEnclosingClass() == GuideController.class) {
                return content.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void guideAndWallpaperPromptShowOnTheFirstVisitOnly() throws Exception {
        // No guide flag is set beforehand, so this counts as the first visit.
        HomeActivity first = home();
        await(() -> guideOverlay(first) != null);
        // On the first visit the live-wallpaper chooser is the first activity started for a
        // result.
        ShadowActivity.IntentForResult prompt = shadowOf(first).getNextStartedActivityForResult();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, prompt.intent.getAction());
        assertEquals(0x1001, prompt.requestCode);
        shadowOf(first).receiveResult(prompt.intent, Activity.RESULT_OK, null);
        // A first click on the overlay plus a looper run brings up the step with tv_step_up;
        // clicking that removes the overlay and stores the guide as complete.
        guideOverlay(first).performClick();
        ShadowLooper.idleMainLooper();
        guideOverlay(first).findViewById(R.id.tv_step_up).performClick();
        assertNull(guideOverlay(first));
        assertTrue(PreferenceUtil.getBoolean("SP_NEW_USER_GUID_COMPLETE", false));

        // The second visit finds SP_NEW_USER_GUID_COMPLETE set, so once the feed has loaded
        // neither the guide nor the prompt appears.
        HomeActivity second = home();
        await(() -> second.homeFragment.pageTitles.size() > 1);
        assertNull(guideOverlay(second));
        assertNull(shadowOf(second).getNextStartedActivityForResult());
    }
}
