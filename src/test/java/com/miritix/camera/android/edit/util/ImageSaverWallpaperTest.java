/*
 * Checks that ImageSaver.save, given only a bitmap, writes the live wallpaper picture to a fixed
 * file under the app's files directory, and that the file decodes back at full size.
 */
package com.miritix.camera.android.edit.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ImageSaverWallpaperTest {

    /** The live wallpaper's picture is kept where the wallpaper service decodes it from. */
    @Test
    public void wallpaperPictureIsKeptForTheWallpaperService() {
        Bitmap picture = Bitmap.createBitmap(36, 64, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);

        // No context or path is passed in, so the location is fixed inside the saver.
        assertTrue(ImageSaver.save(picture));

        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "AplusCamera1/wallpaper.jpg");
        Bitmap read = BitmapFactory.decodeFile(file.getAbsolutePath());
        assertNotNull(read);
        assertEquals(36, read.getWidth());
        // Reading the file back at 36 by 64 shows that save keeps the bitmap's size.
        assertEquals(64, read.getHeight());
    }
}
