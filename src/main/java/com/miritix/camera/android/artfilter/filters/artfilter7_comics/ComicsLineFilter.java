package com.miritix.camera.android.artfilter.filters.artfilter7_comics;

import android.content.Context;
import android.opengl.GLES20;

import com.miritix.camera.android.filter.core.GPUImageFilter;

/**
 * Comic lines: GPUImage's toon shader, dark outlines over colours quantised to ten levels.
 */
public class ComicsLineFilter extends GPUImageFilter {
    public int texelWidthUniform;
    public int texelHeightUniform;
    public int thresholdUniform;
    public int quantizationLevelsUniform;
    /** GPUImage's toon defaults: edge threshold 0.2, ten colour levels. */
    public float threshold = 0.2f;
    public float quantizationLevels = 10.0f;
    public ComicsLineFilter(Context context) {
        super(jp.co.cyberagent.android.gpuimage.filter.GPUImage3x3TextureSamplingFilter.THREE_X_THREE_TEXTURE_SAMPLING_VERTEX_SHADER, jp.co.cyberagent.android.gpuimage.filter.GPUImageToonFilter.TOON_FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        texelWidthUniform = GLES20.glGetUniformLocation(getProgram(), "texelWidth");
        texelHeightUniform = GLES20.glGetUniformLocation(getProgram(), "texelHeight");
        thresholdUniform = GLES20.glGetUniformLocation(getProgram(), "threshold");
        quantizationLevelsUniform = GLES20.glGetUniformLocation(getProgram(), "quantizationLevels");
    }

    @Override
    public void onDrawArraysPre() {
        GLES20.glUniform1f(texelWidthUniform, 1.0f / getOutputWidth());
        GLES20.glUniform1f(texelHeightUniform, 1.0f / getOutputHeight());
        GLES20.glUniform1f(thresholdUniform, threshold);
        GLES20.glUniform1f(quantizationLevelsUniform, quantizationLevels);
    }
}
