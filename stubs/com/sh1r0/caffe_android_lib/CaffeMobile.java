package com.sh1r0.caffe_android_lib;

import java.io.File;

/**
 * Stand-in for Caffe's Android runtime (a native neural-network engine, not rebuilt here). It runs
 * no model: set up with the hair model's directory, its segmentation scores each cell of the
 * output grid by the photo's pixel there, 1 where that pixel is dark (as hair mostly is), else 0.
 */
public class CaffeMobile {
    /** The output grid's side, as the hair model's callers read it. */
    static final int GRID = 480;
    /** Luminance (0..255) below which a pixel counts as hair. */
    static final int DARK = 64;

    private File modelDir;

    public void initHairSegment(String modelDir) {
        this.modelDir = new File(modelDir);
    }

    /** Fills out, the GRID x GRID scores row by row, from argb (width x height) sampled onto it. */
    public void runSegment(int[] argb, int width, int height, float[] out) {
        if (modelDir == null) {
            throw new IllegalStateException("hair segmentation is not set up");
        }
        for (int row = 0; row < GRID; row++) {
            for (int col = 0; col < GRID; col++) {
                int pixel = argb[(row * height / GRID) * width + col * width / GRID];
                int luminance = (299 * ((pixel >> 16) & 0xff) + 587 * ((pixel >> 8) & 0xff) + 114 * (pixel & 0xff)) / 1000;
                out[row * GRID + col] = luminance < DARK ? 1f : 0f;
            }
        }
    }

    public void release() {
        modelDir = null;
    }
}
