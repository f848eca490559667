/*
 * Opens ChangeHairCompoundActivity through its static starter with a blue photo and one red
 * hairstyle, both written as PNGs to the cache folder. It waits until the hairstyle sticker is on
 * the edit view, then taps save and samples the new album file's pixels. The static helpers for
 * writing PNGs, polling the looper, saving with new-file detection and building photo and store
 * beans are public, so other tests can use them.
 */
package com.miritix.camera.android.changehair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;

import com.miritix.camera.android.contant.AppConstants;
import com.miritix.camera.android.database.store.DbStoreBean;
import com.miritix.camera.android.edit.sticker.view.StickerEditView;
import com.miritix.camera.android.image.source.PhotoSourceBean;
import com.sq.magic.camera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChangeHairCompoundActivityTest {

    /**
     * PNG is lossless, so quality 100 has no effect; a file of the same name in the cache folder
     * is overwritten.
     */
    public static File writePng(String name, Bitmap bitmap) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Polls up to 200 times, idling the main looper and sleeping 20 ms each round, so background
     * work has about 4 s to post its results; the final assert fails the test if the condition
     * never holds.
     */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }

    /** Runs the save and returns the one photo it added to the album folder. */
    public static File save(android.view.View saveButton) {
        File dir = new File(AppConstants.appPhotoPath);
        // dir.list() returns null while the folder does not exist, so an empty list is used then.
        java.util.List<String> before = dir.list() == null ? new ArrayList<>() : java.util.Arrays.asList(dir.list());
        saveButton.performClick();
        // One idle pass must be enough for the save to write its file; the folder's files are read
        // right after.
        shadowOf(Looper.getMainLooper()).idle();
        File added = null;
        for (File file : dir.listFiles()) {
            if (!before.contains(file.getName())) {
                // A second new file fails this assert, so the save must add exactly one file.
                assertEquals(null, added);
                added = file;
            }
        }
        assertNotNull(added);
        return added;
    }

    /** The picked photo and a store item whose picture is the given file. */
    public static PhotoSourceBean photo(File file) {
        PhotoSourceBean bean = new PhotoSourceBean();
        bean.setPath(file.getAbsolutePath());
        return bean;
    }

    /**
     * Both the origin and the preview URL are the local file's path; the name and server id 7 are
     * fixed values.
     */
    public static DbStoreBean item(File picture) {
        DbStoreBean item = new DbStoreBean();
        item.setName("style");
        item.setServerId(7);
        item.setOriginUrl(picture.getAbsolutePath());
        item.setPreviewUrl(picture.getAbsolutePath());
        return item;
    }

    @Test
    public void hairstyleLaidOverThePhotoIsSaved() throws Exception {
        Bitmap photoBitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        photoBitmap.eraseColor(Color.BLUE);
        Bitmap hair = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        hair.eraseColor(Color.RED);
        DbStoreBean style = item(writePng("hair.png", hair));
        ArrayList<DbStoreBean> styles = new ArrayList<>();
        styles.add(style);

        // Opened as the gallery opens it for a picked photo.
        android.app.Activity gallery = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // Goes through the static starter from a plain host activity, then builds the screen from
        // the intent it started, so the extras are packed exactly as that starter packs them.
        ChangeHairCompoundActivity.startChangeHairCompoundActivity(gallery, photo(writePng("photo.png", photoBitmap)), style, styles);
        ActivityController<ChangeHairCompoundActivity> controller = Robolectric.buildActivity(ChangeHairCompoundActivity.class,
                shadowOf(gallery).getNextStartedActivity()).setup();
        ChangeHairCompoundActivity activity = controller.get();
        StickerEditView editView = activity.findViewById(R.id.hair_edit_view);
        // The sticker loads asynchronously, and exactly one sticker means the style is on the
        // photo before save is tapped.
        idleUntil(() -> editView.getStickers().size() == 1);

        Bitmap result = BitmapFactory.decodeFile(save(activity.findViewById(R.id.edit_save)).getAbsolutePath());
        // The saved width must equal the width of the edit view's image bitmap.
        assertEquals(editView.getImageBitmap().getWidth(), result.getWidth());
        // Pixel (2, 2), near the corner, is still the blue photo.
        assertTrue(Color.blue(result.getPixel(2, 2)) > 200);
        int reds = 0;
        // Samples every fourth pixel in both directions; a single sample that is strongly red with
        // little blue is enough to show the hairstyle was drawn into the saved photo.
        for (int x = 0; x < result.getWidth(); x += 4) {
            for (int y = 0; y < result.getHeight(); y += 4) {
                int c = result.getPixel(x, y);
                if (Color.red(c) > 200 && Color.blue(c) < 60) {
                    reds++;
                }
            }
        }
        assertTrue("the hairstyle is in the saved photo", reds > 0);
    }
}
