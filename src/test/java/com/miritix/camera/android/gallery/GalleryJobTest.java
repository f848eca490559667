/*
 * Runs the gallery end to end: photos are written as JPEG files and inserted into MediaStore
 * through TestMediaProvider, and the gallery is started from a home tile or from a static starter.
 * Each grid tap is checked for the screen it starts and the extras it carries. The helpers photo,
 * idleUntil, tap, home, gallery and cell are public and static. The gallery helper consumes the
 * caller's next started intent and waits until the loading layer hides. Background loading is
 * awaited by idleUntil, which advances the main looper and also sleeps real time, so work on other
 * threads can finish. setUp must run first in each test, so that queries reach the test provider
 * and the permission checks pass.
 */
package com.miritix.camera.android.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.miritix.camera.android.TimeMachine.TimeMachineActivity;
import com.miritix.camera.android.artfilter.ArtFilterActivity;
import com.miritix.camera.android.changehair.ChangeHairCompoundActivity;
import com.miritix.camera.android.cutout.ui.CutoutActivity;
import com.miritix.camera.android.database.store.DbStoreBean;
import com.miritix.camera.android.database.type.StoreTypeBean;
import com.miritix.camera.android.edit.PhotoEditActivity;
import com.miritix.camera.android.edit.base.IntentExtras;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.editnew.StoreItemCompoundActivity;
import com.miritix.camera.android.faceSwap.FaceSwapActivity;
import com.miritix.camera.android.gallery.adapter.FolderAdapter;
import com.miritix.camera.android.image.source.PhotoSourceBean;
import com.miritix.camera.android.image.source.TestMediaProvider;
import com.miritix.camera.android.livewallpaper.WallpaperActivity;
import com.miritix.camera.android.main.HomeActivity;
import com.miritix.camera.android.main.ui.NewMainFragment;
import com.miritix.camera.android.photoframe.PhotoFrameCompoundActivity;
import com.miritix.camera.android.toyoung.YoungCompoundActivity;
import com.miritix.camera.android.util.ClickUtil;
import com.sq.magic.camera.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryJobTest {

    @Before
    public void setUp() {
        // The provider is installed before any screen queries MediaStore, so the inserts and
        // queries in these tests reach it.
        TestMediaProvider.install();
        // Grants up front the permissions the screens check, so no test waits on a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
    }

    /** Writes a JPEG under external storage and puts it into MediaStore, as the camera would. */
    public static File photo(String folder, String name, int width, int height, int color, long date) throws Exception {
        // A solid colour per photo keeps the files distinct.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return photo(folder, name, bitmap, date);
    }

    /**
     * Reads width and height from the bitmap and writes it as JPEG at quality 90. It then inserts
     * a row with the path, datetaken, the size, orientation 0 and the bucket fields. A larger date
     * marks a newer photo: the dates 300, 200 and 100 below list as a, b, c.
     */
    public static File photo(String folder, String name, Bitmap bitmap, long date) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        // The result of mkdirs is ignored; a folder that already exists is fine for the photos
        // that follow.
        dir.mkdirs();
        File file = new File(dir, name);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put("datetaken", date);
        values.put("width", width);
        values.put("height", height);
        values.put("orientation", 0);
        // Photos in the same folder share one bucket id; the display name is the last segment, so
        // "DCIM/Camera" shows as "Camera".
        values.put("bucket_id", String.valueOf(folder.hashCode()));
        values.put("bucket_display_name", dir.getName());
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }

    private static Paint paint(int color) {
        Paint paint = new Paint();
        paint.setColor(color);
        return paint;
    }

    /**
     * Polls up to 200 times, each time advancing the main looper 20 ms and sleeping 20 ms, about
     * four seconds in all. The final assert makes a timeout fail the test instead of passing on.
     */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }

    /** Lets the tap guard's interval pass (it reads the wall clock), then taps. */
    public static void tap(View view) throws InterruptedException {
        // The guard reads the wall clock, so real time must pass; the looper is advanced by the
        // same amount for delayed posts. performClick returns true only if the view has a click
        // listener.
        Thread.sleep(ClickUtil.MIN_INTERVAL + 10);
        ShadowLooper.idleMainLooper(ClickUtil.MIN_INTERVAL + 10, TimeUnit.MILLISECONDS);
        assertTrue(view.performClick());
    }

    public static HomeActivity home() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Runs what the activity posted during setup, so the home fragment and its tiles exist
        // before a tap.
        ShadowLooper.idleMainLooper();
        return home;
    }

    /** The gallery that a home tile (or another caller) has started, with its photos loaded. */
    public static GalleryActivity gallery(Activity caller, int tileId) throws Exception {
        // A tileId of 0 means the caller has already started the gallery itself, as the static
        // starters do.
        if (tileId != 0) {
            tap(((HomeActivity) caller).homeFragment.getView().findViewById(tileId));
        }
        // getNextStartedActivity removes the intent it returns, so each call sees only the most
        // recent start not yet taken.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), intent.getComponent().getClassName());
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        // The loading layer hides once the photos are loaded; grid positions are only meaningful
        // after that.
        idleUntil(() -> gallery.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
        return gallery;
    }

    /** Taps the grid's cell and returns the screen the gallery starts. */
    private static Intent pick(GalleryActivity gallery, int position, Class<?> screen) throws Exception {
        tap(cell(gallery.findViewById(R.id.gallery_rv), position).findViewById(R.id.galler_mask_view));
        // Peeks so that waiting does not consume the intent the next line takes.
        idleUntil(() -> shadowOf(gallery).peekNextStartedActivity() != null);
        Intent next = shadowOf(gallery).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    private static String pickedPath(Intent intent, String key) {
        return ((PhotoSourceBean) intent.getParcelableExtra(key)).getPath();
    }

    /** The grid's cell views, laid out as on a phone. */
    public static View cell(RecyclerView grid, int position) {
        // Measures 720 wide and 2000 high, exactly, and lays out, so the recycler binds holders.
        // Only positions bound in that area have a holder; others give null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 720, 2000);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void albumShowsRecentPhotosAndFoldersOpensSharesAndDeletes() throws Exception {
        photo("DCIM/Camera", "a.jpg", 40, 30, Color.RED, 300);
        File b = photo("DCIM/Camera", "b.jpg", 40, 30, Color.GREEN, 200);
        photo("Download", "c.jpg", 30, 40, Color.BLUE, 100);
        GalleryActivity gallery = gallery(home(), R.id.home_gallery);
        RecyclerView grid = gallery.findViewById(R.id.gallery_rv);
        // the camera tile, then the photos newest first
        assertEquals(4, grid.getAdapter().getItemCount());
        RecyclerView folders = gallery.findViewById(R.id.all_album_rv);
        // Folders load separately from the grid. Three entries are the recent folder plus
        // "DCIM/Camera" and "Download".
        idleUntil(() -> folders.getAdapter() != null && folders.getAdapter().getItemCount() == 3);
        TextView recent = cell(folders, 0).findViewById(R.id.folder_name);
        assertEquals(GalleryActivity.RECENT_IMG, recent.getText().toString());
        // The recent folder counts all three photos.
        assertEquals("3/张", ((TextView) cell(folders, 0).findViewById(R.id.img_count)).getText().toString());
        // a folder shows its photos alone, the recent folder all again
        int download = 1;
        while (!"Download".equals(((FolderAdapter) folders.getAdapter()).photos.get(download).getName())) {
            download++;
        }
        tap(cell(folders, download).findViewById(R.id.carview_layout));
        // Download has one photo, plus the camera tile.
        idleUntil(() -> grid.getAdapter().getItemCount() == 2);
        assertEquals("Download", ((TextView) gallery.findViewById(R.id.tv_title)).getText().toString());
        tap(cell(folders, 0).findViewById(R.id.carview_layout));
        idleUntil(() -> grid.getAdapter().getItemCount() == 4);

        // a tap opens the big-photo viewer on that photo
        tap(cell(grid, 2).findViewById(R.id.galler_mask_view));
        Intent big = shadowOf(gallery).getNextStartedActivity();
        assertEquals(BigPhotoActivity.class.getName(), big.getComponent().getClassName());
        ActivityController<BigPhotoActivity> viewerController = Robolectric.buildActivity(BigPhotoActivity.class, big).setup();
        // turned, the viewer is made again on the same photo
        viewerController.recreate();
        BigPhotoActivity viewer = viewerController.get();
        // b is the second of the three photos, and it stays current after the recreate.
        assertEquals("2/3", ((TextView) viewer.findViewById(R.id.tv_count)).getText().toString());
        assertEquals(b.getAbsolutePath(), viewer.photoList.get(viewer.viewPager.getCurrentItem()).getPath());
        tap(viewer.findViewById(R.id.iv_gall_share));
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        // Share goes through a chooser, which wraps the real send intent under EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));

        // delete with nothing selected asks nothing
        tap(gallery.findViewById(R.id.iv_gall_more));
        tap(gallery.findViewById(R.id.iv_gall_delete));
        // No fragment under the empty tag means no confirmation dialog was shown.
        assertNull(gallery.getSupportFragmentManager().findFragmentByTag(""));

        // select two, share them, delete them after the confirmation
        tap(cell(grid, 1).findViewById(R.id.galler_mask_view));
        tap(cell(grid, 3).findViewById(R.id.galler_mask_view));
        tap(gallery.findViewById(R.id.iv_gall_share));
        send = shadowOf(gallery).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        // Two selected photos give a multiple send with two streams.
        assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        tap(gallery.findViewById(R.id.iv_gall_delete));
        // Lets the dialog fragment commit before it is looked up by tag.
        ShadowLooper.idleMainLooper();
        DialogFragment confirm = (DialogFragment) gallery.getSupportFragmentManager().findFragmentByTag("");
        tap(confirm.getView().findViewById(R.id.tv_del));
        // After the deletion the grid holds the camera tile and b.
        idleUntil(() -> grid.getAdapter().getItemCount() == 2);
        // the media store (which removes the files on a device) keeps only the unselected photo
        android.database.Cursor left = gallery.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
        assertEquals(1, left.getCount());
        left.moveToFirst();
        assertEquals(b.getAbsolutePath(), left.getString(0));
        left.close();
    }

    @Test
    public void eachModeHandsThePickedPhotoToItsScreenOrBackToItsCaller() throws Exception {
        Bitmap face = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        face.eraseColor(Color.BLUE);
        // A rectangle on the blue background gives the face-swap check a face to find; the plain
        // photo has none.
        new Canvas(face).drawRect(60, 40, 140, 150, paint(0xFFE0AC69));
        // The face photo is dated later, so it lists before the plain one.
        String facePath = photo("DCIM/Camera", "face.jpg", face, 200).getAbsolutePath();
        String plainPath = photo("DCIM/Camera", "plain.jpg", 200, 200, Color.BLUE, 100).getAbsolutePath();
        ArrayList<DbStoreBean> items = new ArrayList<>();
        items.add(new DbStoreBean());
        // One store item is shared by the three static lists; the change-hair screen must receive
        // that single item.
        NewMainFragment.changeHairItems = items;
        NewMainFragment.photoFrameItems = items;
        NewMainFragment.changeBgItems = items;

        // the home tiles; the camera tile stands first in these modes
        HomeActivity home = home();
        // With the camera tile at position 0, position 1 is the face photo and position 2 the
        // plain one. The edit tile passes function id 1.
        Intent edit = pick(gallery(home, R.id.home_edit), 1, PhotoEditActivity.class);
        assertEquals(1, edit.getIntExtra("fuction_id", 0));
        assertEquals(facePath, pickedPath(edit, "res_bean"));
        // The beauty tile passes function id 3 to the same edit screen.
        assertEquals(3, pick(gallery(home, R.id.home_beauty), 2, PhotoEditActivity.class).getIntExtra("fuction_id", 0));
        GalleryActivity wallpaperGallery = gallery(home, R.id.home_flow);
        Intent wallpaper = pick(wallpaperGallery, 1, WallpaperActivity.class);
        assertEquals(1, wallpaper.getIntExtra("extra_entrance", 0));
        // In wallpaper mode the gallery finishes once it has started the wallpaper screen.
        assertTrue(wallpaperGallery.isFinishing());
        assertEquals(facePath, pickedPath(pick(gallery(home, R.id.func_one_tap_yong), 1, YoungCompoundActivity.class),
                YoungCompoundActivity.KEY_SELECT_PHOTO_SOURCE));
        assertEquals(1, ((ArrayList<?>) pick(gallery(home, R.id.func_change_hair), 1, ChangeHairCompoundActivity.class)
                .getSerializableExtra(StoreItemCompoundActivity.EXTRA_ITEMS)).size());
        assertEquals(plainPath, pickedPath(pick(gallery(home, R.id.func_fugu_xiangkuang), 2, PhotoFrameCompoundActivity.class), "res_bean"));
        GalleryActivity cutoutGallery = gallery(home, R.id.func_one_tap_change_bg);
        Intent cutout = pick(cutoutGallery, 1, CutoutActivity.class);
        assertTrue(cutout.getBooleanExtra(CutoutActivity.EXTRA_IS_FAST_CUTOUT, false));
        assertTrue(cutout.getBooleanExtra(CutoutActivity.EXTRA_IS_PRE_RESULT, false));
        // The cutout gallery also starts a screen for a result, with request code 20001.
        assertEquals(20001, shadowOf(cutoutGallery).getNextStartedActivityForResult().requestCode);

        // the other callers start the gallery with these calls
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // Mode 5 with sticker type, package and request code 10002. As the asserted path shows,
        // position 0 here is the face photo.
        GalleryActivity.startGalleryForResultActivity(caller, 5, ResourceType.NORMAL_STICKER.getValue(), "sticker.pkg", 10002);
        Intent sticker = pick(gallery(caller, 0), 0, PhotoEditActivity.class);
        assertEquals(5, sticker.getIntExtra("fuction_id", 0));
        assertEquals(ResourceType.NORMAL_STICKER, IntentExtras.getResType(sticker));
        assertEquals("sticker.pkg", IntentExtras.getResPackageName(sticker));
        assertEquals(facePath, pickedPath(sticker, "res_bean"));
        StoreTypeBean storeType = new StoreTypeBean();
        GalleryActivity.startGalleryForResultActivity(caller, 6, ResourceType.FILTER.getValue(), "filter.pkg", storeType, 10002);
        // Also passing a store type makes the extras carry a store type bean to the edit screen.
        Intent filter = pick(gallery(caller, 0), 1, PhotoEditActivity.class);
        assertEquals(ResourceType.FILTER, IntentExtras.getResType(filter));
        assertNotNull(IntentExtras.getStoreTypeBean(filter));
        GalleryActivity.startGalleryForResultActivity(caller, 36, 10002);
        // Mode 36 goes to the art filter screen with entrance 1.
        assertEquals(1, pick(gallery(caller, 0), 1, ArtFilterActivity.class).getIntExtra("extra_entrance", 0));
        GalleryActivity.startGalleryForResultActivity(caller, 100, 10002);
        // Mode 100 reaches the edit screen with function id 100 unchanged.
        assertEquals(100, pick(gallery(caller, 0), 1, PhotoEditActivity.class).getIntExtra("fuction_id", 0));
        GalleryActivity.startGalleryForResultActivity(caller, 35, 10002);
        Intent model = pick(gallery(caller, 0), 0, TimeMachineActivity.class);
        // In mode 35, position 0 holds a built-in source, not one of the seeded files.
        assertTrue(PhotoSourceBean.SourceType.isBuiltIn(((PhotoSourceBean) model.getParcelableExtra("res_bean")).getType()));

        // the pick that goes back to the caller (the collage's replace, mode 31, is in PhotoCollageJobTest)
        GalleryActivity.startGalleryForResultActivity(caller, 38, 20001);
        GalleryActivity background = gallery(caller, 0);
        tap(cell(background.findViewById(R.id.gallery_rv), 1).findViewById(R.id.galler_mask_view));
        // The gallery sets result code 11002 with the face photo under res_bean, then finishes.
        assertEquals(11002, shadowOf(background).getResultCode());
        assertTrue(background.isFinishing());
        assertEquals(facePath, pickedPath(shadowOf(background).getResultIntent(), "res_bean"));

        // face swap: the face's landmarks go on; a photo without a face shows the failure layer
        GalleryActivity.startGalleryForResultActivity(caller, 40, 10002);
        GalleryActivity faceSwap = gallery(caller, 0);
        Intent swap = pick(faceSwap, 0, FaceSwapActivity.class);
        // The face found on the face photo goes on as 162 floats of landmark data.
        assertEquals(162, swap.getFloatArrayExtra(FaceSwapActivity.EXTRA_FACE_DATA).length);
        View failure = faceSwap.findViewById(R.id.faceswap_detect_fail_layout);
        assertEquals(View.GONE, failure.getVisibility());
        // Position 1 is the plain photo; with no face, the failure layer appears and nothing is
        // started.
        tap(cell(faceSwap.findViewById(R.id.gallery_rv), 1).findViewById(R.id.galler_mask_view));
        idleUntil(() -> failure.getVisibility() == View.VISIBLE);
        assertNull(shadowOf(faceSwap).getNextStartedActivity());
    }
}
