/*
 * Single-pass shader filter whose fragment program, read from an asset, takes two float uniforms,
 * u_Intensity and u_Threshold. Their locations are looked up in onInit, and the current field
 * values are uploaded in onDrawArraysPre before every draw.
 */
package com.miritix.camera.android.artfilter.filters.artfilter7_comics;

import android.content.Context;
import android.opengl.GLES20;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.filter.encoder.gles.ShaderUtils;

import java.nio.FloatBuffer;

public class IntensityThresholdFilter extends GPUImageFilter {
    /**
     * The shader is read once, when the class is first used, through the application object rather
     * than the constructor's context.
     */
    public static String fragmentShader = ShaderUtils.readAssetFile(CameraApp.getApplication(), "shader/artfilter/filter7/filter3.glsl");
    public int intensityLocation;
    public float intensity;
    public int thresholdLocation;
    public float threshold;

    public IntensityThresholdFilter(Context context) {
        super("" +
                        "attribute vec4 position;\n" +
                        "attribute vec4 inputTextureCoordinate;\n" +
                        " \n" +
                        "varying vec2 textureCoordinate;\n" +
                        " \n" +
                        "void main()\n" +
                        "{\n" +
                        "    gl_Position = position;\n" +
                        "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                        "}",
                fragmentShader);
        // The defaults depend on the extension flag: 20.0 and 0.02 when extensions are supported,
        // otherwise 5.0 and 0.04. Nothing in this class changes them afterwards, though the fields
        // are public.
        if (GPUImageFilter.isSupportGLExtensions) {
            intensity = 20.0f;
            threshold = 0.02f;
        } else {
            intensity = 5.0f;
            threshold = 0.04f;
        }
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        super.onDraw(textureId, cubeBuffer, textureBuffer);
    }

    @Override
    public void onDrawArraysPre() {
        super.onDrawArraysPre();
        // The upload runs on every draw, so writing to a public field takes effect on the next
        // frame without reinitialising.
        GLES20.glUniform1f(intensityLocation, intensity);
        GLES20.glUniform1f(thresholdLocation, threshold);
    }


    @Override
    public void onInit() {
        super.onInit();
        // The locations are read from mGLProgId, so super.onInit must have built the program
        // first. If the shader lacks a name, GL returns -1 and the matching glUniform1f call is
        // ignored.
        intensityLocation = GLES20.glGetUniformLocation(mGLProgId, "u_Intensity");
        thresholdLocation = GLES20.glGetUniformLocation(mGLProgId, "u_Threshold");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
    }
}
