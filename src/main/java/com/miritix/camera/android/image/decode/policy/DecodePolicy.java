package com.miritix.camera.android.image.decode.policy;

/**
 * 图片解码的策略
 * 
 */
public interface DecodePolicy {
    /**
     * 计算sampleSize
     * 
     * @param width 宽
     * @param height 高
     * @return 采样率
     */
    float computeSampleSize(int width, int height);
}
