/*
 * Returns 1 for images up to 1440x540 pixels at four bytes each; otherwise it returns their bytes
 * over that budget, unrounded, so 2880x1080 gives 4.
 */
package com.miritix.camera.android.image.decode.policy;

/**
 * 小Heap解码采样策略
 * 
 */
public class LowMemoryDecodePolicy implements DecodePolicy{
    @Override
    public float computeSampleSize(int width, int height) {
        float sampleSize = 1f;
        int size = width * height * 4;
        if (size > 1440 * 540 * 4) {
            sampleSize = size / (1440 * 540 * 4f);
        }
        return sampleSize;
    }
}
