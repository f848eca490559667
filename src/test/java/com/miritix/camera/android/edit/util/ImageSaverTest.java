/*
 * Checks ImageSaver's gallery save. saveBitmap writes a JPEG into AppConstants.appPhotoPath,
 * inserts it into MediaStore, broadcasts a media scan and reports success and a URI through
 * SaveCallback. saveImage with a null bitmap returns false and reports failure with a null URI. A
 * Robolectric activity supplies the content resolver, and its shadows record the inserts and
 * broadcasts that are checked here.
 */
package com.miritix.camera.android.edit.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import com.miritix.camera.android.contant.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageSaverTest {

    /**
     * JUnit builds a new test object for each test, so each test gets its own activity and its own
     * recorded inserts.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static Bitmap photo() {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        return bitmap;
    }

    @Test
    public void savesAJpegInThePhotoFolderAndRegistersIt() throws Exception {
        File dir = new File(AppConstants.appPhotoPath);
        // Files already in the folder are listed first, so the single new file can be found by
        // difference. A folder that does not exist yet counts as empty.
        List<File> before = dir.exists() ? Arrays.asList(dir.listFiles()) : new ArrayList<File>();
        // Slot 0 holds the success flag and slot 1 the URI, written from inside the callback.
        final Object[] reported = new Object[2];
        // This test overrides onSaved, and the failure test overrides onSaveResult. Both hear the
        // result, so the saver's report reaches whichever of the two a caller implements.
        boolean saved = ImageSaver.saveBitmap(activity, photo(), new SaveCallback() {
            @Override
            public void onSaved(boolean success, Uri uri) {
                reported[0] = success;
                reported[1] = uri;
            }
        });

        assertTrue(saved);
        assertEquals(true, reported[0]);
        List<File> files = new ArrayList<>(Arrays.asList(dir.listFiles()));
        files.removeAll(before);
        assertEquals(1, files.size());
        File file = files.get(0);
        // The name must be the fixed prefix followed by groups of eight, six and three digits and
        // ".jpg". The name is passed as the assertion message so that a failure shows it.
        assertTrue(file.getName(), file.getName().matches("AplusCamera_\\d{8}_\\d{6}_\\d{3}\\.jpg"));
        try (FileInputStream in = new FileInputStream(file)) {
            assertEquals(0xFF, in.read());
            // Every JPEG file begins with the start-of-image bytes 0xFF, 0xD8.
            assertEquals(0xD8, in.read());
        }

        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(activity.getContentResolver()).getInsertStatements();
        assertEquals(1, inserts.size());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, inserts.get(0).getUri());
        // The MediaStore row points at the written file through the DATA column.
        assertEquals(file.getAbsolutePath(), inserts.get(0).getContentValues().getAsString(MediaStore.Images.Media.DATA));
        assertNotNull(reported[1]);
        List<Intent> broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();
        // Other broadcasts may come earlier, so only the last one is checked as the scan of the
        // new file.
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(file), scan.getData());
    }

    @Test
    public void callbackUnderAnyOfItsNamesHearsOfAFailedSave() {
        final Object[] reported = new Object[2];
        // A null bitmap leads to the failure path.
        boolean saved = ImageSaver.saveImage(activity, null, new SaveCallback() {
            @Override
            public void onSaveResult(boolean success, Uri uri) {
                reported[0] = success;
                reported[1] = uri;
            }
        });

        assertFalse(saved);
        assertEquals(false, reported[0]);
        assertNull(reported[1]);
    }
}
