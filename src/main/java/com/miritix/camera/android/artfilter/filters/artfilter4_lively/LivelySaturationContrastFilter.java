/*
 * Adjusts saturation and contrast with the filter1.glsl shader, exposing them as the intensity and
 * second intensity settings. The setters turn an integer setting into a float through interpolate,
 * saturation between 0.0 and 2.0 and contrast between 0.4 and 1.6, and only store it.
 * onDrawArraysPre uploads both values to u_Saturation and u_Contrast on each draw, so a change
 * shows at the next draw, and before any setter runs the shader gets 1.0 and 1.13.
 */
package com.miritix.camera.android.artfilter.filters.artfilter4_lively;

import android.content.Context;
import android.opengl.GLES20;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.artfilter.AdjustableFilter;
import com.miritix.camera.android.filter.encoder.gles.ShaderUtils;

import java.nio.FloatBuffer;

public class LivelySaturationContrastFilter extends AdjustableFilter {

    public static String saturationContrastShader = ShaderUtils.readAssetFile(CameraApp.getApplication(), "shader/artfilter/filter4/filter1.glsl");

    /**
     * Uniform locations, valid only after onInit has run.
     */
    public int saturationLocation, contrastLocation;
    public float saturation = 1.0f;
    public float contrast = 1.13f;

    public LivelySaturationContrastFilter(Context context) {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                saturationContrastShader);
    }


    @Override
    public void setIntensity2(int intensity) {
        contrast = interpolate(intensity, 0.4f, 1.6f);
    }

    @Override
    public void setIntensity(int intensity) {
        saturation = interpolate(intensity, 0.0f, 2.0f);
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        super.onDraw(textureId, cubeBuffer, textureBuffer);
    }

    @Override
    public void onDrawArraysPre() {
        super.onDrawArraysPre();
        // Both uniforms are set after the parent's pre-draw setup from the current field values.
        GLES20.glUniform1f(saturationLocation, saturation);
        GLES20.glUniform1f(contrastLocation, contrast);
    }

    @Override
    public void onInit() {
        super.onInit();
        saturationLocation = GLES20.glGetUniformLocation(getProgram(), "u_Saturation");
        contrastLocation = GLES20.glGetUniformLocation(getProgram(), "u_Contrast");
    }

    /**
     * Returns saturation, the value set through setIntensity.
     */
    @Override
    public float getIntensity() {
        return saturation;
    }

    /**
     * Returns contrast, not saturation.
     */
    @Override
    public float getSaturation() {
        return contrast;
    }
}
