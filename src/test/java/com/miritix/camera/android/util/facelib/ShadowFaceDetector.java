/*
 * Lets android.media.FaceDetector run under Robolectric by replacing its native hooks. The static
 * initializer only marks the class ready, and fft_initialize keeps the frame size. fft_detect
 * finds at most one face and scores it, and fft_get_face copies that face into the framework's
 * Face object. fft_get_face reads the region stored by the latest fft_detect, so it must come
 * after it.
 */
package com.miritix.camera.android.util.facelib;

import android.graphics.Bitmap;

import com.miritix.stasm.StasmImageConverter;
import com.miritix.stasm.StasmSDKHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stands for the phone's native face detector behind android.media.FaceDetector, which finds no
 * face under Robolectric. The framework's own Java part still runs (its size checks, the Face
 * objects); the native part finds the face in the pixels handed in: the largest skin-coloured
 * region (the stasm stand-in's finder). Its eye midpoint sits at 3/7 of the region's height, the
 * eye distance is half its width, and the confidence is the share of skin pixels in it.
 */
@Implements(android.media.FaceDetector.class)
public class ShadowFaceDetector {
    private int width;
    private int height;
    /**
     * Region bounds as left, top, right and bottom, with both ends included. The field is null
     * until fft_detect finds a region.
     */
    private float[] face;
    private float confidence;

    @Implementation
    protected static void __staticInitializer__() {
        // The framework constructor returns early while sInitialized is false, and then
        // fft_initialize would never be called.
        ReflectionHelpers.setStaticField(android.media.FaceDetector.class, "sInitialized", true);
    }

    @Implementation
    protected int fft_initialize(int width, int height, int maxFaces) {
        this.width = width;
        this.height = height;
        return 0;
    }

    @Implementation
    protected int fft_detect(Bitmap bitmap) {
        // Bytes are packed three per pixel, row by row, which the index below relies on.
        byte[] rgb = StasmImageConverter.toBytes(bitmap);
        face = StasmSDKHelper.findSkinRegion(width, height, rgb);
        if (face == null) {
            return 0;
        }
        int skin = 0, all = 0;
        for (int y = (int) face[1]; y <= face[3]; y++) {
            for (int x = (int) face[0]; x <= face[2]; x++, all++) {
                // For width 240, pixel (2, 1) starts at byte 3 * 242 = 726.
                int i = 3 * (y * width + x);
                if (StasmSDKHelper.isSkin(rgb[i] & 0xff, rgb[i + 1] & 0xff, rgb[i + 2] & 0xff)) {
                    skin++;
                }
            }
        }
        // all counts every pixel of the inclusive box, so 70 skin pixels in a 10 by 10 box give
        // 0.7.
        confidence = skin / (float) all;
        // One face at most is reported, whatever maxFaces was.
        return 1;
    }

    @Implementation
    protected void fft_get_face(android.media.FaceDetector.Face out, int index) {
        ReflectionHelpers.setField(out, "mMidPointX", (face[0] + face[2]) / 2);
        // A region from y 0 to 70 puts the eye midpoint at 30. One from x 0 to 100 gives an eye
        // distance of 50.
        ReflectionHelpers.setField(out, "mMidPointY", face[1] + (face[3] - face[1]) * 3 / 7);
        ReflectionHelpers.setField(out, "mEyesDist", (face[2] - face[0]) / 2);
        ReflectionHelpers.setField(out, "mConfidence", confidence);
    }

    @Implementation
    protected void fft_destroy() {
    }
}
