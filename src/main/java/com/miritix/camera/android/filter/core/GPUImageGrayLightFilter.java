/*
 * Gives a greyscale picture by running the GPUImage greyscale fragment shader as a single-input
 * filter.
 */
package com.miritix.camera.android.filter.core;

/**
 * Turns the picture into its grey light (luminance); GPUImage's greyscale shader.
 */
public class GPUImageGrayLightFilter extends GPUImageFilter {
    public GPUImageGrayLightFilter() {
        super(NO_FILTER_VERTEX_SHADER, jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter.GRAYSCALE_FRAGMENT_SHADER);
    }
}
