package com.miritix.camera.android.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.miritix.camera.android.image.source.TestMediaProvider;
import com.miritix.camera.android.main.HomeActivity;
import com.sq.magic.camera.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryJobTest {

    @Before
    public void setUp() {
        TestMediaProvider.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
    }

    /** Writes a JPEG under external storage and puts it into MediaStore, as the camera would. */
    public static File photo(String folder, String name, int width, int height, int color, long date) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put("datetaken", date);
        values.put("width", width);
        values.put("height", height);
        values.put("orientation", 0);
        values.put("bucket_id", String.valueOf(folder.hashCode()));
        values.put("bucket_display_name", dir.getName());
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }

    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }

    /** Lets the tap guard's interval pass, then taps. */
    public static void tap(View view) {
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertTrue(view.performClick());
    }

    /** The gallery the home tile opens, with its photos loaded. */
    public static GalleryActivity galleryFromHome(int tileId) throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        tap(home.homeFragment.getView().findViewById(tileId));
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), intent.getComponent().getClassName());
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        idleUntil(() -> gallery.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
        return gallery;
    }

    /** The grid's cell views, laid out as on a phone. */
    public static View cell(RecyclerView grid, int position) {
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
        GalleryActivity gallery = galleryFromHome(R.id.home_gallery);
        RecyclerView grid = gallery.findViewById(R.id.gallery_rv);
        // the camera tile, then the photos newest first
        assertEquals(4, grid.getAdapter().getItemCount());
        RecyclerView folders = gallery.findViewById(R.id.all_album_rv);
        idleUntil(() -> folders.getAdapter() != null && folders.getAdapter().getItemCount() == 3);
        TextView recent = cell(folders, 0).findViewById(R.id.folder_name);
        assertEquals(GalleryActivity.RECENT_IMG, recent.getText().toString());
        assertEquals("3/张", ((TextView) cell(folders, 0).findViewById(R.id.img_count)).getText().toString());

        // a tap opens the big-photo viewer on that photo
        tap(cell(grid, 2).findViewById(R.id.galler_mask_view));
        Intent big = shadowOf(gallery).getNextStartedActivity();
        assertEquals(BigPhotoActivity.class.getName(), big.getComponent().getClassName());
        BigPhotoActivity viewer = Robolectric.buildActivity(BigPhotoActivity.class, big).setup().get();
        assertEquals("2/3", ((TextView) viewer.findViewById(R.id.tv_count)).getText().toString());
        assertEquals(b.getAbsolutePath(), viewer.photoList.get(viewer.viewPager.getCurrentItem()).getPath());
        tap(viewer.findViewById(R.id.iv_gall_share));
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));

        // delete with nothing selected asks nothing
        tap(gallery.findViewById(R.id.iv_gall_more));
        tap(gallery.findViewById(R.id.iv_gall_delete));
        assertNull(gallery.getSupportFragmentManager().findFragmentByTag(""));

        // select two, share them, delete them after the confirmation
        tap(cell(grid, 1).findViewById(R.id.galler_mask_view));
        tap(cell(grid, 3).findViewById(R.id.galler_mask_view));
        tap(gallery.findViewById(R.id.iv_gall_share));
        send = shadowOf(gallery).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        tap(gallery.findViewById(R.id.iv_gall_delete));
        ShadowLooper.idleMainLooper();
        DialogFragment confirm = (DialogFragment) gallery.getSupportFragmentManager().findFragmentByTag("");
        tap(confirm.getView().findViewById(R.id.tv_del));
        idleUntil(() -> grid.getAdapter().getItemCount() == 2);
        // the media store (which removes the files on a device) keeps only the unselected photo
        android.database.Cursor left = gallery.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
        assertEquals(1, left.getCount());
        left.moveToFirst();
        assertEquals(b.getAbsolutePath(), left.getString(0));
        left.close();
    }
}
