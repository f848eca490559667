package com.miritix.camera.faceunity.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Part of the stand-in for the FaceUnity SDK wrapper's helpers: saves bitmaps to files, for real.
 */
public class BitmapSaver {

    public static String getTimestamp() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }

    public static boolean createDirectory(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * Writes the bitmap into dir under name, as PNG when the name ends in .png, else JPEG; returns
     * the file's path, or null when it could not be written.
     */
    public static String saveBitmap(Bitmap bitmap, String dir, String name) {
        if (bitmap == null || !createDirectory(dir)) {
            return null;
        }
        File file = new File(dir, name);
        Bitmap.CompressFormat format = name.toLowerCase(Locale.US).endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(format, 95, out)) {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file.getAbsolutePath();
    }
}
