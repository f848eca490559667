package com.sh1r0.caffe_android_lib;

/**
 * Stand-in for Caffe's Android runtime (a native neural-network engine, not rebuilt here). It
 * runs no model: setting up the hair segmentation fails with an IllegalStateException, so callers
 * take their own no-model path.
 */
public class CaffeMobile {

    public void initHairSegment(String modelDir) {
        throw new IllegalStateException("no Caffe runtime for the hair model in " + modelDir);
    }

    public void runSegment(int[] argb, int width, int height, float[] out) {
        throw new IllegalStateException("no Caffe runtime");
    }

    public void release() {
    }
}
