/*
 * Single-uniform pass for the grain style. setSaturation stores a brightness, onInit finds the
 * u_Brightness location in the asset shader, and onDrawArraysPre uploads the stored value before
 * each draw, so a change shows on the next frame. GrainMultiPassFilter draws it as its fourth
 * pass.
 */
package com.miritix.camera.android.artfilter.filters.artfilter8_grain;

import android.content.Context;
import android.opengl.GLES20;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.artfilter.AdjustableFilter;
import com.miritix.camera.android.filter.encoder.gles.ShaderUtils;

import java.nio.FloatBuffer;

/**
 * Brightness-only pass, driven by the saturation setting (the slider the grain style shows).
 * getSaturation is fixed at 1.0.
 */
public class GrainBrightnessFilter extends AdjustableFilter {
    /**
     * The shader is read from assets once, when the class loads, through CameraApp's application
     * object.
     */
    public static String fragmentShader = ShaderUtils.readAssetFile(CameraApp.getApplication(), "shader/artfilter/filter8/filter10.glsl");
    public int brightnessLocation;
    /**
     * Stays 0.0 until setSaturation runs. setIntensity is not overridden here, and an inherited
     * method cannot assign this subclass field.
     */
    public float brightness = 0.0f;

    public GrainBrightnessFilter(Context context) {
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
    }

    @Override
    public void setSaturation(int intensity) {
        // The setting is interpolated between -0.1 and 0.1 and sent as u_Brightness on the next
        // draw.
        brightness = interpolate(intensity, -0.1f, 0.1f);
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        super.onDraw(textureId, cubeBuffer, textureBuffer);
    }

    @Override
    public void onDrawArraysPre() {
        super.onDrawArraysPre();
        // Runs after super.onDrawArraysPre for every draw, so the uniform always matches the field
        // at draw time.
        GLES20.glUniform1f(brightnessLocation, brightness);
    }


    @Override
    public void onInit() {
        super.onInit();
        // The location is looked up by name in mGLProgId after super.onInit builds the program. A
        // -1 location makes the upload a no-op.
        brightnessLocation = GLES20.glGetUniformLocation(mGLProgId, "u_Brightness");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
    }

    @Override
    public float getSaturation() {
        return 1.0f;
    }
}
