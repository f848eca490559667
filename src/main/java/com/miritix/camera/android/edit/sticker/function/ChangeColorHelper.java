/*
 * Keeps each key's original bitmap and its latest recoloured result in two SparseArrays.
 * colorizeOriginal recolours the registered original. colorize draws any source through the tint
 * matrix into a new ARGB_8888 bitmap and stores it as that key's result, replacing the previous
 * one. release drops both, clearColor only the result.
 */
package com.miritix.camera.android.edit.sticker.function;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.util.SparseArray;

/**
 * Recolours stickers, keyed by sticker: each pixel keeps its lightness and alpha and takes the hue
 * of the given colour. Colours are {red, green, blue, alpha}, each 0..1.
 */
public class ChangeColorHelper {

    private final SparseArray<Bitmap> originals = new SparseArray<>();
    private final SparseArray<Bitmap> colored = new SparseArray<>();

    public void register(int key, Bitmap original) {
        originals.put(key, original);
    }

    public void release(int key) {
        originals.remove(key);
        colored.remove(key);
    }

    /**
     * Recolours the bitmap registered under key; null when none is.
     */
    public Bitmap colorizeOriginal(int key, float[] rgba) {
        Bitmap original = originals.get(key);
        return original == null ? null : colorize(key, original, rgba);
    }

    public Bitmap colorize(int key, Bitmap source, float[] rgba) {
        // A fresh bitmap on each call; the source is only read.
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(tintMatrix(rgba)));
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        colored.put(key, result);
        return result;
    }

    public void clearColor(int key) {
        colored.remove(key);
    }

    /**
     * Grey level (Rec. 601 weights) times the colour, alpha times the colour's alpha.
     */
    static ColorMatrix tintMatrix(float[] rgba) {
        float[] m = new float[20];
        for (int row = 0; row < 3; row++) {
            // Each output row is the weighted grey times one colour channel; a white pixel weighs
            // 0.299 + 0.587 + 0.114 = 1, so with colour {1, 0.5, 0, 1} it becomes full red, half
            // green, no blue.
            m[row * 5] = 0.299f * rgba[row];
            m[row * 5 + 1] = 0.587f * rgba[row];
            m[row * 5 + 2] = 0.114f * rgba[row];
        }
        // Index 18 maps input alpha to output alpha; every offset stays 0, so transparent pixels
        // stay transparent.
        m[18] = rgba[3];
        return new ColorMatrix(m);
    }
}
