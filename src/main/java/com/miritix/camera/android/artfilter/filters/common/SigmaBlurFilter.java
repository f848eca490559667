/*
 * Single-pass filter that gives its shader the output size in u_Size and a sigma, fixed at
 * construction, in u_Sigma.
 */
package com.miritix.camera.android.artfilter.filters.common;

import android.content.Context;
import android.opengl.GLES20;

import com.miritix.camera.android.artfilter.DecryptGpuImageFilter;

import java.nio.FloatBuffer;

public class SigmaBlurFilter extends DecryptGpuImageFilter {
    public int sizeUniform;
    public int sigmaUniform;
    public float sigma;

    public SigmaBlurFilter(Context context, float sigma) {
        super("shader/artfilter/common/filter6.glsl");
        this.sigma = sigma;
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
    }

    @Override
    public void onInit() {
        super.onInit();
        // Both lookups rely on the program built by super.onInit.
        sizeUniform = GLES20.glGetUniformLocation(mGLProgId, "u_Size");
        sigmaUniform = GLES20.glGetUniformLocation(mGLProgId, "u_Sigma");
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        super.onDraw(textureId, cubeBuffer, textureBuffer);
    }

    @Override
    public void onDrawArraysPre() {
        super.onDrawArraysPre();
        // Width and height are read at draw time, so they follow later output size changes; sigma
        // never changes after construction.
        GLES20.glUniform2f(sizeUniform, getOutputWidth(), getOutputHeight());
        GLES20.glUniform1f(sigmaUniform, sigma);
    }
}
