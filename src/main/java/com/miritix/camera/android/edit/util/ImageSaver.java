/*
 * Every public gallery save funnels into writeToGallery. It writes a full-quality JPEG into
 * AppConstants.appPhotoPath, registers the file with the media store and asks the media scanner to
 * scan it. The outcome reaches the SaveCallback synchronously, before the save method returns, and
 * the boolean result always matches the callback's success flag. The wallpaper save is separate:
 * it goes to the app's private files directory through BitmapSaver and never touches the media
 * store.
 */
package com.miritix.camera.android.edit.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.contant.AppConstants;
import com.miritix.camera.faceunity.utils.BitmapSaver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Saves edited photos as JPEG files in the app's photo folder ({@link AppConstants#appPhotoPath}),
 * named like the camera preview's saves ("AplusCamera_" + timestamp), and makes them visible to
 * the media store. The save methods run on the caller's thread and report through the callback.
 */
public class ImageSaver {

    private static final String NAME_PREFIX = "AplusCamera_";

    /**
     * The callback is invoked on failure too, with success false and a null Uri.
     */
    public static boolean saveBitmap(Activity activity, Bitmap bitmap, SaveCallback callback) {
        Uri uri = writeToGallery(activity, bitmap);
        if (callback != null) {
            callback.onSaved(uri != null, uri);
        }
        return uri != null;
    }

    /**
     * Alias of saveBitmap; same behaviour and result.
     */
    public static boolean save(Activity activity, Bitmap bitmap, SaveCallback callback) {
        return saveBitmap(activity, bitmap, callback);
    }

    /**
     * Another alias of saveBitmap.
     */
    public static boolean saveImage(Activity activity, Bitmap bitmap, SaveCallback callback) {
        return saveBitmap(activity, bitmap, callback);
    }

    /** The live wallpaper's picture, where its service reads it back (files/AplusCamera1/wallpaper.jpg). */
    public static boolean save(Bitmap bitmap) {
        String dir = CameraApp.getApplication().getFilesDir().getAbsolutePath() + "/AplusCamera1";
        // A null bitmap returns false without touching the disk; otherwise any non-null result
        // from BitmapSaver counts as saved.
        return bitmap != null && BitmapSaver.saveBitmap(bitmap, dir, "wallpaper.jpg") != null;
    }

    public static String formatTimestamp(long time) {
        // Millisecond precision keeps two saves made in the same second apart. Locale.US keeps the
        // digits ASCII whatever the device locale.
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date(time));
    }

    public static String formatTime(long time) {
        return formatTimestamp(time);
    }

    /**
     * quality is JPEG's 0..100 scale, and the whole compressed image is held in memory.
     */
    public static byte[] bitmapToBytes(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }

    /** Writes the JPEG and registers it with the media store; null when nothing was saved. */
    private static Uri writeToGallery(Context context, Bitmap bitmap) {
        // A recycled bitmap cannot be compressed, so it is turned away as a failed save.
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        File dir = new File(AppConstants.appPhotoPath);
        // One clock reading feeds both the file name and DATE_TAKEN, so the two agree.
        long now = System.currentTimeMillis();
        File file = new File(dir, NAME_PREFIX + formatTimestamp(now) + ".jpg");
        FileOutputStream out = null;
        try {
            // An existing folder is used as it is; failing to create a missing one counts as a
            // failed save.
            if (!dir.isDirectory() && !dir.mkdirs()) {
                return null;
            }
            out = new FileOutputStream(file);
            // compress returning false counts as a failure. The finally block still closes the
            // stream on every return path.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                return null;
            }
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        Uri fileUri = Uri.fromFile(file);
        if (context == null) {
            return fileUri;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DATE_TAKEN, now);
        values.put(MediaStore.Images.Media.WIDTH, bitmap.getWidth());
        values.put(MediaStore.Images.Media.HEIGHT, bitmap.getHeight());
        Uri uri = null;
        try {
            uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        // The scan request is sent whether or not the insert succeeded.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
        return uri != null ? uri : fileUri;
    }
}
