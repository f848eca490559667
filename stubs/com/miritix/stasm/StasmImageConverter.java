package com.miritix.stasm;

import android.graphics.Bitmap;

/**
 * Stand-in for the native Stasm landmark library's image converter (see StasmSDKHelper): turns a
 * bitmap into the byte layout the landmark finder reads, 3 bytes a pixel (R, G, B), row by row
 * from the top-left pixel.
 */
public class StasmImageConverter {

    public static byte[] toBytes(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] rgb = new byte[pixels.length * 3];
        for (int i = 0; i < pixels.length; i++) {
            rgb[3 * i] = (byte) (pixels[i] >> 16);
            rgb[3 * i + 1] = (byte) (pixels[i] >> 8);
            rgb[3 * i + 2] = (byte) pixels[i];
        }
        return rgb;
    }
}
