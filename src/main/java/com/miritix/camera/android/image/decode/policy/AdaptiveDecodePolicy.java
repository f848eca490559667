/*
 * Computes a decode downsampling ratio from the image's bytes at four per pixel, against a byte
 * budget chosen by screen class and heap size. Screen class comes from ScreenUtil's width and
 * height fields, and heap size is fixed once at class load. The result is 1 when the image fits
 * the budget; otherwise it is the image bytes divided by the budget, not rounded.
 */
package com.miritix.camera.android.image.decode.policy;

import com.miritix.camera.android.util.ScreenUtil;

/**
 * 自适应设备的采样策略
 * 
 */
public class AdaptiveDecodePolicy implements DecodePolicy {

    /**
     * True when the VM's maximum heap is at least DEFAULT_HEAP_MEM (512 MiB); it is evaluated
     * once, when the class loads.
     */
    public static boolean hasLargeHeap = Runtime.getRuntime().maxMemory() >= DecodePolicies.DEFAULT_HEAP_MEM;
    
    /**
     * 是否是大屏（大于等于1080P）
     *
     * @return
     */
    public static boolean isLargeScreen() {
        // Large means at least 70% of 1920x1080, which is 1,451,520 pixels, so a 1600x900 screen
        // (1,440,000) falls short.
        double largeSceenScale = 0.7;
        double targetLargeScreenSize = (1920 * 1080) * largeSceenScale;

        return ScreenUtil.screenWidth * ScreenUtil.screenHeight >= targetLargeScreenSize;
    }
    
    /**
     * 是否是中屏（大于等于720P）
     *
     * @return
     */
    public static boolean isMediumScreen() {
        // The threshold is 645,120 pixels, so a 1280x720 screen qualifies.
        double largeSceenScale = 0.7;
        double targetLargeScreenSize = (1280 * 720) * largeSceenScale;

        return ScreenUtil.screenWidth * ScreenUtil.screenHeight >= targetLargeScreenSize;
    }

    @Override
    public float computeSampleSize(int width, int height) {
        int size = width * height * 4;
        float sampleSize = 1f;
        //根据设备格式判断
        if (isLargeScreen()) {
            if (hasLargeHeap) {
                // Example: a 4000x3000 image is 48,000,000 bytes, and against this 12,441,600-byte
                // budget it gives about 3.86.
                if (size > 1440 * 864 * 4 * 2.5f) {
                    sampleSize = size / (1440 * 864 * 4 * 2.5f);
                }
            } else {
                if (size > 1920 * 1080 * 4) {
                    sampleSize = size / (1920 * 1080 * 4f);
                }
            }
        } else if (isMediumScreen()) {
            if (hasLargeHeap) {
                if (size > 1280 * 720 * 4 * 3) {
                    sampleSize = size / (1280 * 720 * 4 * 3f);
                }
            } else {
                if (size > 1280 * 720 * 4 * 2) {
                    sampleSize = size / (1280 * 720 * 4 * 2f);
                }
            }
        } else {
            if (hasLargeHeap) {
                if (size > (ScreenUtil.screenWidth * ScreenUtil.screenHeight * 4 * 2) * 2) {
                    float decodeSkimScaleFactor = (ScreenUtil.screenWidth * ScreenUtil.screenHeight * 4 * 2) * 2;
                    sampleSize = size / decodeSkimScaleFactor;
                }
            } else {
                if (size > ScreenUtil.screenWidth * ScreenUtil.screenHeight * 4 * 2) {
                    float decodeSkimScaleFactor = ScreenUtil.screenWidth * ScreenUtil.screenHeight * 4 * 2;
                    sampleSize = size / decodeSkimScaleFactor;
                }
            }
        }
        return sampleSize;
    }

}
