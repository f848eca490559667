/*
 * Blends the input image with a second texture in a fragment shader read from an asset. onInit
 * does its own setup instead of calling super: it compiles the program, looks up the position and
 * coordinate attributes and both samplers, marks the filter initialised and updates texture
 * coordinates. Before each draw onDrawArraysPre binds the second texture, given through
 * setTexture2, to unit 3.
 */
package com.miritix.camera.android.artfilter.filters.artfilter8_grain;

import android.content.Context;
import android.opengl.GLES20;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.filter.core.GPUImageTwoInputFilter;
import com.miritix.camera.android.filter.encoder.gles.ShaderUtils;
import com.miritix.camera.android.filter.utils.OpenGlUtils;
import com.miritix.camera.android.filter.utils.Rotation;

import java.nio.FloatBuffer;

/**
 * 噪点二层滤镜
 */
public class GrainTwoInputFilter extends GPUImageTwoInputFilter {
    public static String filterShaderSource = ShaderUtils.readAssetFile(
            CameraApp.getApplication(), "shader/artfilter/filter8/filter12.glsl");

    public GrainTwoInputFilter(Context context) {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                filterShaderSource);
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        super.onDraw(textureId, cubeBuffer, textureBuffer);
    }

    @Override
    public void onDrawArraysPre() {
        //绑定贴图资源
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        // super.onDrawArraysPre is not called, so this binding is the only pre-draw step;
        // mFilterSourceTexture2 must already hold an id from setTexture2.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mFilterSourceTexture2);
        // The value 3 must match the unit activated above.
        GLES20.glUniform1i(mFilterInputTextureUniform2, 3);
    }

    @Override
    public void onInit() {
        // The base fields are assigned here by hand because super.onInit is not called.
        mGLProgId = OpenGlUtils.loadProgram(mVertexShader, mFragmentShader);
        mGLAttribPosition = GLES20.glGetAttribLocation(mGLProgId, "position");
        mGLUniformTexture = GLES20.glGetUniformLocation(mGLProgId, "inputImageTexture");
        mGLAttribTextureCoordinate = GLES20.glGetAttribLocation(mGLProgId, "inputTextureCoordinate");
        mIsInitialized = true;
        //子类加载自己需要的参数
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
