/*
 * Single-pass filter that sends the current output width and height to the shader's u_Size uniform
 * on every draw.
 */
package com.miritix.camera.android.artfilter.filters.common;

import android.content.Context;
import android.opengl.GLES20;

import com.miritix.camera.android.artfilter.DecryptGpuImageFilter;

import java.nio.FloatBuffer;

public class OutputSizeFilter extends DecryptGpuImageFilter {
    public int sizeUniform;

    public OutputSizeFilter(Context context) {
        super("shader/artfilter/common/filter5.glsl");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
    }

    @Override
    public void onInit() {
        super.onInit();
        // Looked up after super.onInit so the program id is already set.
        sizeUniform = GLES20.glGetUniformLocation(mGLProgId, "u_Size");
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        super.onDraw(textureId, cubeBuffer, textureBuffer);
    }

    @Override
    public void onDrawArraysPre() {
        super.onDrawArraysPre();
        // Read each draw, so a size change is picked up without re-initialising.
        GLES20.glUniform2f(sizeUniform, getOutputWidth(), getOutputHeight());
    }
}
