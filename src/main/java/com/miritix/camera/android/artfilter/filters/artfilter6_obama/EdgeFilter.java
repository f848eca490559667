package com.miritix.camera.android.artfilter.filters.artfilter6_obama;

import android.content.Context;
import android.opengl.GLES20;

import com.miritix.camera.android.filter.core.GPUImageFilter;

/**
 * Sobel edge detection (GPUImage's shader): white edges on black.
 */
public class EdgeFilter extends GPUImageFilter {
    public int texelWidthUniform;
    public int texelHeightUniform;

    public EdgeFilter(Context context) {
        super(jp.co.cyberagent.android.gpuimage.filter.GPUImage3x3TextureSamplingFilter.THREE_X_THREE_TEXTURE_SAMPLING_VERTEX_SHADER, jp.co.cyberagent.android.gpuimage.filter.GPUImageSobelEdgeDetectionFilter.SOBEL_EDGE_DETECTION);
    }

    @Override
    public void onInit() {
        super.onInit();
        texelWidthUniform = GLES20.glGetUniformLocation(getProgram(), "texelWidth");
        texelHeightUniform = GLES20.glGetUniformLocation(getProgram(), "texelHeight");
    }

    @Override
    public void onDrawArraysPre() {
        GLES20.glUniform1f(texelWidthUniform, 1.0f / getOutputWidth());
        GLES20.glUniform1f(texelHeightUniform, 1.0f / getOutputHeight());
    }
}
