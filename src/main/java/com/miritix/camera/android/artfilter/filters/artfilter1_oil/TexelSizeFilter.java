/*
 * Runs a single-pass GPU filter with the filter10.glsl asset shader, giving it the size of one
 * output pixel in texture coordinates as u_TexelWidth and u_TexelHeight. onInit looks up both
 * locations after the program is built, and onDrawArraysPre recomputes and uploads them before
 * every draw.
 */
package com.miritix.camera.android.artfilter.filters.artfilter1_oil;

import android.content.Context;
import android.opengl.GLES20;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.filter.encoder.gles.ShaderUtils;

import java.nio.FloatBuffer;

public class TexelSizeFilter extends GPUImageFilter {

    public int texelWidthLocation;
    public int texelHeightLocation;


    /**
     * Loaded once at class initialization from the application's assets and shared by all
     * instances.
     */
    public static String fragmentShader = ShaderUtils.readAssetFile(
            CameraApp.getApplication(),
            "shader/artfilter/filter1/filter10.glsl");

    public TexelSizeFilter(Context context) {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                fragmentShader);
    }


    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        super.onDraw(textureId, cubeBuffer, textureBuffer);
    }

    @Override
    public void onDrawArraysPre() {
        super.onDrawArraysPre();
        int outWidth = getOutputWidth();
        int outHeight = getOutputHeight();
        // This is float division, so a 720-wide output gives 1/720, about 0.00139. A width of 0
        // yields Infinity rather than an exception.
        GLES20.glUniform1f(texelWidthLocation, 1.0f / outWidth);
        GLES20.glUniform1f(texelHeightLocation, 1.0f / outHeight);
    }

    @Override
    public void onInit() {
        super.onInit();
        texelWidthLocation = GLES20.glGetUniformLocation(mGLProgId, "u_TexelWidth");
        texelHeightLocation = GLES20.glGetUniformLocation(mGLProgId, "u_TexelHeight");
    }


    @Override
    public void onInitialized() {
        super.onInitialized();
    }
}
