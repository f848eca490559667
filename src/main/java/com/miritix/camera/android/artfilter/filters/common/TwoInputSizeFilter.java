/*
 * Two-input filter that gives its shader the output size and a sigma, defaulting to 2.0, alongside
 * the second source texture.
 */
package com.miritix.camera.android.artfilter.filters.common;

import android.content.Context;
import android.opengl.GLES20;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.filter.core.GPUImageTwoInputFilter;
import com.miritix.camera.android.filter.encoder.gles.ShaderUtils;
import com.miritix.camera.android.filter.utils.OpenGlUtils;

import java.nio.FloatBuffer;

public class TwoInputSizeFilter extends GPUImageTwoInputFilter {
    public static String shaderPath;
    public int sizeUniform;
    public int sigmaUniform;
    public float sigma;

    static {
        // Read once at class load; every instance shares this source.
        shaderPath = ShaderUtils.readAssetFile(CameraApp.getApplication(), "shader/artfilter/common/filter9.glsl");
    }

    public TwoInputSizeFilter(Context context) {
        this(context, 2.0f);
    }

    public TwoInputSizeFilter(Context context, float sigma) {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                shaderPath);
        this.sigma = sigma;
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
    }

    @Override
    public void onInit() {
        // Does the base setup itself instead of calling super.onInit: builds the program, finds
        // the attribute and main texture locations, and marks the filter initialized before adding
        // its own uniforms and the second texture's sampler.
        mGLProgId = OpenGlUtils.loadProgram(mVertexShader, mFragmentShader);
        mGLAttribPosition = GLES20.glGetAttribLocation(mGLProgId,
                "position");
        mGLUniformTexture = GLES20.glGetUniformLocation(mGLProgId,
                "inputImageTexture");
        mGLAttribTextureCoordinate = GLES20.glGetAttribLocation(mGLProgId,
                "inputTextureCoordinate");
        mIsInitialized = true;
        sizeUniform = GLES20.glGetUniformLocation(mGLProgId, "u_Size");
        sigmaUniform = GLES20.glGetUniformLocation(mGLProgId, "u_Sigma");
        mFilterInputTextureUniform2 = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture2");
        updateTextureCoord();
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        super.onDraw(textureId, cubeBuffer, textureBuffer);
    }

    @Override
    public void onDrawArraysPre() {
        // Sets every per-draw value itself without calling super.onDrawArraysPre: the second
        // source texture goes on unit 3, the sampler is pointed at 3, then size and sigma are
        // sent.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mFilterSourceTexture2);
        GLES20.glUniform1i(mFilterInputTextureUniform2, 3);
        // Size is read at draw time, so it follows output size changes.
        GLES20.glUniform2f(sizeUniform, getOutputWidth(), getOutputHeight());
        GLES20.glUniform1f(sigmaUniform, sigma);
    }
}
