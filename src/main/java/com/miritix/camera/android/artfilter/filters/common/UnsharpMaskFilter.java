/*
 * Single-pass filter that feeds its shader an intensity, a threshold and an integer blur size, all
 * fixed at construction and re-sent on every draw.
 */
package com.miritix.camera.android.artfilter.filters.common;

import android.content.Context;
import android.opengl.GLES20;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.filter.encoder.gles.ShaderUtils;

import java.nio.FloatBuffer;

public class UnsharpMaskFilter extends GPUImageFilter {
    public static String shaderPath;
    public int intensityUniform;
    public int thresholdUniform;
    public int blurSizeUniform;
    public float intensity;
    public float threshold;
    public int blurSize;

    static {
        // Read from the assets when the class loads, which needs the application from
        // CameraApp.getApplication to exist by then.
        shaderPath = ShaderUtils.readAssetFile(CameraApp.getApplication(), "shader/artfilter/common/unsharpmask.glsl");
    }

    public UnsharpMaskFilter(Context context, float intensity, float threshold, int blurSize) {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                shaderPath);
        this.intensity = intensity;
        this.threshold = threshold;
        this.blurSize = blurSize;
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
    }

    @Override
    public void onInit() {
        super.onInit();
        // These use mGLProgId, which super.onInit sets, so they must come after it; the blur size
        // uniform is named blur_size, unlike the u_ prefix of the other two.
        intensityUniform = GLES20.glGetUniformLocation(mGLProgId, "u_Intensity");
        thresholdUniform = GLES20.glGetUniformLocation(mGLProgId, "u_Threshold");
        blurSizeUniform = GLES20.glGetUniformLocation(mGLProgId, "blur_size");
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer,FloatBuffer textureBuffer) {
        super.onDraw(textureId, cubeBuffer, textureBuffer);
        getDrawBitmap();
    }

    @Override
    public void onDrawArraysPre() {
        super.onDrawArraysPre();
        GLES20.glUniform1f(intensityUniform, intensity);
        GLES20.glUniform1f(thresholdUniform, threshold);
        // blurSize is an int and goes through glUniform1i, so the shader needs a matching integer
        // uniform; the two floats use glUniform1f.
        GLES20.glUniform1i(blurSizeUniform, blurSize);
    }
}
