/*
 * Draws a two-input blend defined by a fragment shader read from an asset, and serves as the last
 * stage of the Pixy output. onInit builds the program and looks up its locations directly instead
 * of calling the parent, then finds "inputImageTexture2" and updates the texture coordinates.
 * onDrawArraysPre binds the second texture to unit 3 for that uniform.
 */
package com.miritix.camera.android.artfilter.filters.artfilter3_pixy;

import android.content.Context;
import android.opengl.GLES20;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.filter.core.GPUImageTwoInputFilter;
import com.miritix.camera.android.filter.encoder.gles.ShaderUtils;
import com.miritix.camera.android.filter.utils.OpenGlUtils;
import com.miritix.camera.android.filter.utils.Rotation;

import java.nio.FloatBuffer;

public class TextureBlendFilter extends GPUImageTwoInputFilter {
    public static String blendShaderSource = ShaderUtils.readAssetFile(CameraApp.getApplication(), "shader/artfilter/filter3/filter12.glsl");

    public TextureBlendFilter(Context context) {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                blendShaderSource);
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        super.onDraw(textureId, cubeBuffer, textureBuffer);
    }

    @Override
    public void onDrawArraysPre() {
        // The parent's onDrawArraysPre is not called. Binding the second texture to unit 3 and
        // pointing its sampler there is the only per-draw setup done here.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mFilterSourceTexture2);
        GLES20.glUniform1i(mFilterInputTextureUniform2, 3);
    }

    @Override
    public void onInit() {
        // Builds the program and its attribute and uniform locations by hand. mIsInitialized is
        // set before the second sampler's location is read, and updateTextureCoord runs last, once
        // every location exists.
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
