/*
 * The base for passes that sample a pixel's neighbours: subclasses give only a fragment shader,
 * and this class finds the texel-size uniforms after linking and sets them from the output size
 * before every draw.
 */
package com.miritix.camera.android.artfilter.filters.common;

import android.opengl.GLES20;

import com.miritix.camera.android.filter.core.GPUImageFilter;

/**
 * A pass whose fragment shader reads the 3x3 neighbourhood of each pixel: GPUImage's 3x3 sampling
 * vertex shader, given the size of one output texel (texelWidth, texelHeight) on every draw.
 */
public class ThreeByThreeSamplingFilter extends GPUImageFilter {
    public int texelWidthUniform;
    public int texelHeightUniform;

    /**
     * The fragment shader must declare whichever of the shared vertex shader's neighbour varyings
     * it reads.
     */
    public ThreeByThreeSamplingFilter(String fragmentShader) {
        super(jp.co.cyberagent.android.gpuimage.filter.GPUImage3x3TextureSamplingFilter.THREE_X_THREE_TEXTURE_SAMPLING_VERTEX_SHADER, fragmentShader);
    }

    @Override
    public void onInit() {
        super.onInit();
        texelWidthUniform = GLES20.glGetUniformLocation(getProgram(), "texelWidth");
        texelHeightUniform = GLES20.glGetUniformLocation(getProgram(), "texelHeight");
    }

    @Override
    public void onDrawArraysPre() {
        // One texel is 1/size of the output; for example, a 720-wide output gives about 0.00139,
        // which the vertex shader uses to offset the neighbour coordinates. A non-zero output size
        // is needed before drawing. Subclasses that override this method call super to keep these
        // uniforms set.
        GLES20.glUniform1f(texelWidthUniform, 1.0f / getOutputWidth());
        GLES20.glUniform1f(texelHeightUniform, 1.0f / getOutputHeight());
    }
}
