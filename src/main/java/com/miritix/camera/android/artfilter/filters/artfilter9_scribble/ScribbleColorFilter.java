/*
 * Adjusts the image through three float uniforms, u_Saturation, u_Contrast and u_Brightness, in a
 * fragment shader read from an asset. The adjuster setters map slider ints through interpolate:
 * setIntensity drives contrast and setSaturation drives brightness, while saturation keeps its
 * default. onInit looks up the three locations and onDrawArraysPre uploads the current values
 * before each draw.
 */
package com.miritix.camera.android.artfilter.filters.artfilter9_scribble;

import android.content.Context;
import android.opengl.GLES20;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.artfilter.AdjustableFilter;
import com.miritix.camera.android.filter.encoder.gles.ShaderUtils;

import java.nio.FloatBuffer;

/**
 * 调整亮度 和 对比度
 */
public class ScribbleColorFilter extends AdjustableFilter {
    public static String shaderSource = ShaderUtils.readAssetFile(
            CameraApp.getApplication(), "shader/artfilter/filter9/filter1.glsl");

    /**
     * Starting values used until a setter runs; saturation has no setter here, so it stays 1.0.
     */
    public float saturation = 1.0f;
    public float contrast = 1.0f;
    public float brightness = 0.1f;

    public int saturationUniform;
    public int contrastUniform;
    public int brightnessUniform;

    public ScribbleColorFilter(Context context) {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                shaderSource);
    }

    @Override
    public void setIntensity(int intensity) {
        // interpolate is given the bounds 0.5 and 1.5, and its result becomes the contrast
        // uniform.
        contrast = interpolate(intensity, 0.5f, 1.5f);
    }

    @Override
    public void setSaturation(int saturation) {
        // The saturation slider sets brightness, with bounds -0.1 and 0.15 given to interpolate.
        brightness = interpolate(saturation, -0.1f, 0.15f);
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        super.onDraw(textureId, cubeBuffer, textureBuffer);
    }

    @Override
    public void onDrawArraysPre() {
        super.onDrawArraysPre();
        // Values are uploaded on every draw, so a setter call takes effect on the next frame
        // without re-initialising.
        GLES20.glUniform1f(saturationUniform, saturation);
        GLES20.glUniform1f(contrastUniform, contrast);
        GLES20.glUniform1f(brightnessUniform, brightness);
    }

    @Override
    public void onInit() {
        super.onInit();
        // Three separate lookups; a name missing from the shader yields -1, and the matching
        // glUniform1f call then has no effect.
        saturationUniform = GLES20.glGetUniformLocation(getProgram(), "u_Saturation");
        contrastUniform = GLES20.glGetUniformLocation(getProgram(), "u_Contrast");
        brightnessUniform = GLES20.glGetUniformLocation(getProgram(), "u_Brightness");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
    }


    @Override
    public float getSaturation() {
        return contrast;
    }

    @Override
    public float getIntensity() {
        return 1.4f;
    }
}
