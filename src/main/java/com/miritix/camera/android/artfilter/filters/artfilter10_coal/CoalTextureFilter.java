/*
 * Two-input shader filter whose fragment shader comes from an asset file. In CoalFilterGroup, its
 * main input is the base chain's result and its second input is the saturation pass's result,
 * which is passed through setTexture2 before each draw.
 */
package com.miritix.camera.android.artfilter.filters.artfilter10_coal;

import android.content.Context;
import android.opengl.GLES20;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.filter.core.GPUImageTwoInputFilter;
import com.miritix.camera.android.filter.encoder.gles.ShaderUtils;
import com.miritix.camera.android.filter.utils.OpenGlUtils;
import com.miritix.camera.android.filter.utils.Rotation;

import java.nio.FloatBuffer;

public class CoalTextureFilter extends GPUImageTwoInputFilter {

    public static String fragmentShader = ShaderUtils.readAssetFile(CameraApp.getApplication(), "shader/artfilter/filter4/filter10.glsl");

    public CoalTextureFilter(Context context) {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                fragmentShader);
    }

    @Override
    public void onDraw(int textureId, FloatBuffer mGLCubeBuffer, FloatBuffer mGLTextureBuffer) {
        super.onDraw(textureId, mGLCubeBuffer, mGLTextureBuffer);
    }

    /**
     * Replaces the parent's hook and does not extend it: it binds mFilterSourceTexture2 to texture
     * unit 3 and points inputImageTexture2 at that unit.
     */
    @Override
    public void onDrawArraysPre() {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mFilterSourceTexture2);
        GLES20.glUniform1i(mFilterInputTextureUniform2, 3);
    }

    @Override
    public void onInit() {
        // Builds the program without calling super.onInit. It loads the program, looks up the
        // shared attributes and the first sampler, marks the filter initialised, finds the second
        // sampler and updates the texture coordinates. Any new uniform must be looked up here.
        mGLProgId = OpenGlUtils.loadProgram(mVertexShader, mFragmentShader);
        mGLAttribPosition = GLES20.glGetAttribLocation(mGLProgId, "position");
        mGLUniformTexture = GLES20.glGetUniformLocation(mGLProgId, "inputImageTexture");
        mGLAttribTextureCoordinate = GLES20.glGetAttribLocation(mGLProgId, "inputTextureCoordinate");
        mIsInitialized = true;
        mFilterInputTextureUniform2 = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture2");
        updateTextureCoord();
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
    }

    @Override
    public void setTexture2(int textureId, Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        super.setTexture2(textureId, rotation, flipHorizontal, flipVertical);
    }
}
