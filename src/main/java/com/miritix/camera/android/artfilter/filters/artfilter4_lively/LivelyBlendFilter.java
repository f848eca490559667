/*
 * Two-input filter whose fragment shader is read once, when the class loads, from the
 * filter10.glsl asset through the application context. onInit builds the program and looks up its
 * locations itself instead of calling the parent's onInit, then fetches the second sampler's
 * location and calls updateTextureCoord. On each draw, onDrawArraysPre binds the texture given
 * through setTexture2 to unit 3 for inputImageTexture2, while the remaining overrides only
 * delegate.
 */
package com.miritix.camera.android.artfilter.filters.artfilter4_lively;

import android.content.Context;
import android.opengl.GLES20;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.filter.core.GPUImageTwoInputFilter;
import com.miritix.camera.android.filter.encoder.gles.ShaderUtils;
import com.miritix.camera.android.filter.utils.OpenGlUtils;
import com.miritix.camera.android.filter.utils.Rotation;

import java.nio.FloatBuffer;

public class LivelyBlendFilter extends GPUImageTwoInputFilter {

    /**
     * Static, so every instance shares the one shader source read at class load.
     */
    public static String blendShader = ShaderUtils.readAssetFile(CameraApp.getApplication(), "shader/artfilter/filter4/filter10.glsl");

    public LivelyBlendFilter(Context context) {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                blendShader);
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        super.onDraw(textureId, cubeBuffer, textureBuffer);
    }

    @Override
    public void onDrawArraysPre() {
        // The parent's onDrawArraysPre is not called, so this is the only setup for the second
        // input: unit 3 gets the texture and the sampler uniform is pointed at that same unit.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mFilterSourceTexture2);
        GLES20.glUniform1i(mFilterInputTextureUniform2, 3);
    }

    @Override
    public void onInit() {
        // mIsInitialized is set here because the parent's onInit, which would normally do so, is
        // skipped.
        mGLProgId = OpenGlUtils.loadProgram(mVertexShader, mFragmentShader);
        mGLAttribPosition = GLES20.glGetAttribLocation(mGLProgId, "position");
        mGLUniformTexture = GLES20.glGetUniformLocation(mGLProgId, "inputImageTexture");
        mGLAttribTextureCoordinate = GLES20.glGetAttribLocation(mGLProgId, "inputTextureCoordinate");
        mIsInitialized = true;
        // This is the location onDrawArraysPre feeds with unit 3.
        mFilterInputTextureUniform2 = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture2");
        updateTextureCoord();
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
    }

    @Override
    public void setTexture2(int textureId, Rotation rotation, boolean mFlipHorizontal, boolean mFlipVertical) {
        super.setTexture2(textureId, rotation, mFlipHorizontal, mFlipVertical);
    }
}
