/*
 * Sharpens with GPUImage's sharpen shaders. onInit looks up the sharpness and one-pixel step
 * uniforms, and onDrawArraysPre uploads them before each draw from the current fields and output
 * size.
 */
package com.miritix.camera.android.filter.core;

import android.opengl.GLES20;

/**
 * Sharpens by sharpness (0 = unchanged, up to 4); GPUImage's shaders.
 */
public class GPUImageSharpenFilter extends GPUImageFilter {
    public float sharpness;
    public int sharpnessLocation;
    public int imageWidthFactorLocation;
    public int imageHeightFactorLocation;

    public GPUImageSharpenFilter(float sharpness) {
        super(jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter.SHARPEN_VERTEX_SHADER, jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter.SHARPEN_FRAGMENT_SHADER);
        this.sharpness = sharpness;
    }

    @Override
    public void onInit() {
        super.onInit();
        sharpnessLocation = GLES20.glGetUniformLocation(getProgram(), "sharpness");
        imageWidthFactorLocation = GLES20.glGetUniformLocation(getProgram(), "imageWidthFactor");
        imageHeightFactorLocation = GLES20.glGetUniformLocation(getProgram(), "imageHeightFactor");
    }

    @Override
    public void onDrawArraysPre() {
        GLES20.glUniform1f(sharpnessLocation, sharpness);
        // One pixel in texture units, for example 1 / 1080 ≈ 0.000926, so neighbour sampling
        // tracks the output size.
        GLES20.glUniform1f(imageWidthFactorLocation, 1.0f / getOutputWidth());
        GLES20.glUniform1f(imageHeightFactorLocation, 1.0f / getOutputHeight());
    }

    public void setSharpness(float sharpness) {
        this.sharpness = sharpness;
    }
}
