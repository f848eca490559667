/*
 * Returns 1 for images up to 1920x1080 pixels at four bytes each; otherwise it returns their bytes
 * over that budget, unrounded, so 3840x2160 gives 4.
 */
package com.miritix.camera.android.image.decode.policy;

/**
 * 普通Heap解码采样策略
 * 
 */
public class NormalMemoryDecodePolicy implements DecodePolicy {
    @Override
    public float computeSampleSize(int width, int height) {
        float sampleSize = 1f;
        int size = width * height * 4;
        if (size > 1920 * 1080 * 4) {
            sampleSize = size / (1920 * 1080 * 4f);
        }
        return sampleSize;
    }
}
