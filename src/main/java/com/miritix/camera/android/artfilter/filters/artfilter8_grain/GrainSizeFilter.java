/*
 * Runs a fragment shader from an asset that needs the output's pixel size, uploading the current
 * output width and height to its u_Size uniform before each draw. onInit must run first so the
 * uniform location is known.
 */
package com.miritix.camera.android.artfilter.filters.artfilter8_grain;

import android.content.Context;
import android.opengl.GLES20;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.filter.encoder.gles.ShaderUtils;

import java.nio.FloatBuffer;

/**
 * 将输出尺寸传入着色器（u_Size）的滤镜
 */
public class GrainSizeFilter extends GPUImageFilter {
    /**
     * Static, so the asset file is read once when the class loads.
     */
    public static String filterShaderSource = ShaderUtils.readAssetFile(
            CameraApp.getApplication(), "shader/artfilter/filter3/filter2.glsl");

    public int sizeUniform;

    public GrainSizeFilter(Context context) {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                filterShaderSource);
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        super.onDraw(textureId, cubeBuffer, textureBuffer);
    }

    @Override
    public void onDrawArraysPre() {
        super.onDrawArraysPre();

        //入参
        GLES20.glUniform2f(sizeUniform, getOutputWidth(), getOutputHeight());
    }

    @Override
    public void onInit() {
        super.onInit();
        // Uses mGLProgId directly, which super.onInit has filled in by this point.
        sizeUniform = GLES20.glGetUniformLocation(mGLProgId, "u_Size");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
    }
}
