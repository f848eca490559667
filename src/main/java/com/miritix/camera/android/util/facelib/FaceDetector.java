/*
 * Locates faces in a bitmap with android.media.FaceDetector and reports them as pixel boxes.
 * findFaces works synchronously; detectFaces runs it on AsyncTask.EXECUTOR and posts the outcome
 * to the main thread through CameraApp, turning an empty result into an error callback.
 * computeFaceKey only encodes the bitmap and does no detection.
 */
package com.miritix.camera.android.util.facelib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.Base64;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.util.AsyncTask;

import java.io.ByteArrayOutputStream;

/**
 * Face detection on photos, through the Android API's face detector.
 */
public class FaceDetector {
    public static final int MAX_FACES = 10;

    public interface FaceDetectCallback {
        /** Each face as {left, top, right, bottom} in the bitmap's pixels. */
        void onFacesDetected(int[][] faces);

        void onDetectError(String error);
    }

    public static boolean hasFace(Bitmap bitmap) {
        return findFaces(bitmap).length > 0;
    }

    /**
     * The photo as Base64 JPEG: it names the photo (callers hash it into a cache key) and is what
     * the face service is sent.
     */
    public static String computeFaceKey(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // NO_WRAP keeps the Base64 text on one line, without the line breaks the encoder would
        // otherwise insert.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /** Detects on a background thread; the callback runs on the main thread. */
    public static void detectFaces(final Bitmap bitmap, final FaceDetectCallback callback) {
        AsyncTask.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final int[][] faces = findFaces(bitmap);
                CameraApp.postRunOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Zero faces, including the empty result for an unusable bitmap, reaches
                        // the caller through onDetectError rather than as an empty array.
                        if (faces.length > 0) {
                            callback.onFacesDetected(faces);
                        } else {
                            callback.onDetectError("no face found");
                        }
                    }
                });
            }
        });
    }

    /** The faces' boxes, from each face's eye midpoint and eye distance. */
    static int[][] findFaces(Bitmap bitmap) {
        // A null, recycled or too small bitmap gives an empty array; a width of 1 would become 0
        // once rounded down to even.
        if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() < 2 || bitmap.getHeight() < 1) {
            return new int[0][];
        }
        // The detector needs an RGB_565 bitmap of even width.
        int width = bitmap.getWidth() & ~1;
        // Drawing at 0,0 onto the narrower copy drops at most the last pixel column of an
        // odd-width source; width 121 becomes 120.
        Bitmap rgb565 = Bitmap.createBitmap(width, bitmap.getHeight(), Bitmap.Config.RGB_565);
        new Canvas(rgb565).drawBitmap(bitmap, 0, 0, null);
        android.media.FaceDetector.Face[] found = new android.media.FaceDetector.Face[MAX_FACES];
        int count = new android.media.FaceDetector(width, bitmap.getHeight(), MAX_FACES).findFaces(rgb565, found);
        // The copy is recycled right after detection, because only the returned Face objects are
        // read from here on.
        rgb565.recycle();
        int[][] faces = new int[count][];
        PointF mid = new PointF();
        for (int i = 0; i < count; i++) {
            found[i].getMidPoint(mid);
            float eyes = found[i].eyesDistance();
            // The box reaches one eye distance left, right and up from the eye midpoint and 1.5
            // distances down, clamped to the bitmap; midpoint (60,50) with distance 20 gives {40,
            // 30, 80, 80}.
            faces[i] = new int[]{
                    Math.max(0, Math.round(mid.x - eyes)),
                    Math.max(0, Math.round(mid.y - eyes)),
                    Math.min(bitmap.getWidth(), Math.round(mid.x + eyes)),
                    Math.min(bitmap.getHeight(), Math.round(mid.y + eyes * 1.5f))};
        }
        return faces;
    }
}
