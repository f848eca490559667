/*
 * Drives the gallery screen under Robolectric the way a user would. portrait() paints a synthetic
 * bitmap, and photo() saves it as a JPEG and registers it in the media store. open() launches
 * GalleryActivity through the intent its own starter builds, and tap() or pick() click a grid cell
 * and read the screen that click started. Every wait goes through idleUntil(), which pumps the
 * main looper and sleeps so background loading can finish. photo() must run before open() for the
 * gallery to list the new picture, and saveWith() spots a save only by the album folder gaining
 * one entry.
 */
package com.miritix.camera.android.gallery;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.miritix.camera.android.image.source.PhotoSourceBean;
import com.miritix.camera.android.image.source.TestMediaProvider;
import com.sq.magic.camera.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Effects' job tests: a photo put into MediaStore, then picked in the gallery opened in a function mode. */
public class GalleryPick {
    /** The test application whose media store is installed. */
    private static Object storeOf;

    /** A grey photo; with a face, a skin-coloured oval-ish block in its upper middle. */
    public static Bitmap portrait(int width, int height, boolean face) {
        // Pixels are row-major, so pixel (x, y) sits at index y * width + x; every pixel starts as
        // a flat slate grey.
        int[] pixels = new int[width * height];
        Arrays.fill(pixels, 0xff708090);
        if (face) {
            // The face fills a rectangle of rows height/5 up to 3*height/5 and columns width/3 up
            // to 2*width/3, ends exclusive; for 300 by 500 that is rows 100 to 299 and columns 100
            // to 199.
            for (int y = height / 5; y < height * 3 / 5; y++) {
                Arrays.fill(pixels, y * width + width / 3, y * width + width * 2 / 3, 0xffe0a080);
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /** Writes the JPEG under external storage and inserts it into MediaStore, as a camera would. */
    public static File photo(Bitmap bitmap) throws Exception {
        // storeOf records which application the test provider was installed for. Robolectric
        // builds a new application for each test, so the provider is installed once per test and
        // skipped for later photos in the same test.
        if (storeOf != RuntimeEnvironment.getApplication()) {
            TestMediaProvider.install();
            storeOf = RuntimeEnvironment.getApplication();
        }
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        // The nanoTime name keeps several photos written in one run from overwriting each other.
        File file = new File(dir, "p" + System.nanoTime() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // The columns mirror a camera row: datetaken is the current time, so the photo sorts as
        // the newest, and bucket 1 named Camera puts it in the camera folder.
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put("datetaken", System.currentTimeMillis());
        values.put("width", bitmap.getWidth());
        values.put("height", bitmap.getHeight());
        values.put("orientation", 0);
        values.put("bucket_id", "1");
        values.put("bucket_display_name", "Camera");
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }

    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        // Runs at most 300 rounds of 20 ms looper time plus 20 ms real sleep, about 6 s in all. A
        // condition that is already true returns at once, and one still false fails the test in
        // the final assert.
        for (int i = 0; i < 300 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }

    /** Opens the gallery in the function mode, as its home tile does, and waits for its photos. */
    public static GalleryActivity open(int mode) throws Exception {
        // A bare Activity stands in for the home screen; its shadow keeps the intent
        // startGalleryActivity fires, so the gallery starts with exactly the extras that mode
        // sets.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        GalleryActivity.startGalleryActivity(home, mode);
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // The loading layout turning GONE is taken as the sign that the photo list has loaded.
        idleUntil(() -> gallery.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
        return gallery;
    }

    /** The list's cell at the position, laid out as on a phone. */
    public static View cell(RecyclerView list, int position) throws Exception {
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        idleUntil(() -> {
            // Measures and lays out the list at 720 by 2000 on every round, since a holder for a
            // position only exists once layout has bound it; a position that never fits in those
            // 2000 pixels fails the wait.
            list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 720, 2000);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the grid cell at the position, as a user picks a photo. */
    public static void tap(GalleryActivity gallery, int position) throws Exception {
        // performClick returns true only when the mask view has a click listener, so the assert
        // also proves the cell is tappable.
        assertTrue(cell(gallery.findViewById(R.id.gallery_rv), position).findViewById(R.id.galler_mask_view).performClick());
    }

    /** Taps the cell that shows this photo file. */
    public static void tap(GalleryActivity gallery, File photo) throws Exception {
        RecyclerView grid = gallery.findViewById(R.id.gallery_rv);
        // Reads the adapter's private photoList by reflection to map the file to its position; if
        // the photo is not listed, the scan runs past the end and get throws.
        java.util.List<PhotoSourceBean> cells = org.robolectric.util.ReflectionHelpers.getField(grid.getAdapter(), "photoList");
        int position = 0;
        while (!photo.getAbsolutePath().equals(cells.get(position).getPath())) {
            position++;
        }
        tap(gallery, position);
    }

    /** Picks the newest photo (past the camera tile and built-in samples) and returns the screen it starts. */
    public static Intent pick(int mode) throws Exception {
        GalleryActivity gallery = open(mode);
        RecyclerView grid = gallery.findViewById(R.id.gallery_rv);
        java.util.List<PhotoSourceBean> cells = org.robolectric.util.ReflectionHelpers.getField(grid.getAdapter(), "photoList");
        int position = 0;
        // Skips ad items and items with an empty path, then taps the first cell left.
        while (cells.get(position).isAd() || cells.get(position).getPath().isEmpty()) {
            position++;
        }
        tap(gallery, position);
        // Null when the tap started no screen.
        return shadowOf(gallery).getNextStartedActivity();
    }

    /** Taps the save button and waits for the one photo it adds to the app's album folder. */
    public static File saveWith(View saveButton) throws Exception {
        File album = new File(com.miritix.camera.android.contant.AppConstants.appPhotoPath);
        // A missing folder counts as zero entries.
        int before = album.exists() ? album.list().length : 0;
        assertTrue(saveButton.performClick());
        // Waits for exactly one more entry, so a save that writes two files never meets the
        // condition.
        idleUntil(() -> album.exists() && album.list().length == before + 1);
        return newestSaved();
    }

    /** The newest photo in the app's album folder, where the saves go. */
    public static File newestSaved() {
        File newest = null;
        for (File file : new File(com.miritix.camera.android.contant.AppConstants.appPhotoPath).listFiles()) {
            // The >= lets a later-listed file win a tie in modification time; an empty folder
            // returns null.
            if (newest == null || file.lastModified() >= newest.lastModified()) {
                newest = file;
            }
        }
        return newest;
    }
}
