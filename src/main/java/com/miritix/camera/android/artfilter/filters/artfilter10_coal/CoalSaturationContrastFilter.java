/*
 * Single-pass shader filter that uploads a saturation value and a contrast value as uniforms on
 * each draw. Through interpolate, setSaturation maps its input onto 0 to 2 and setIntensity maps
 * its input onto 0.4 to 1.6. The setters only store floats and onDrawArraysPre pushes them, so a
 * change shows on the next frame.
 */
package com.miritix.camera.android.artfilter.filters.artfilter10_coal;

import android.content.Context;
import android.opengl.GLES20;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.artfilter.AdjustableFilter;
import com.miritix.camera.android.filter.encoder.gles.ShaderUtils;

import java.nio.FloatBuffer;

public class CoalSaturationContrastFilter extends AdjustableFilter {

    public float saturation = 1f;
    public int saturationLocation;

    /**
     * Intensity controls contrast: getIntensity returns this value, which starts at the top of its
     * range.
     */
    public float contrast = 1.6f;
    public int contrastLocation;

    /**
     * Read once when the class loads, so the application object must exist before then.
     */
    public static String fragmentShader = ShaderUtils.readAssetFile(CameraApp.getApplication(), "shader/artfilter/filter4/filter1.glsl");

    public CoalSaturationContrastFilter(Context context) {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                fragmentShader);
    }

    @Override
    public void setIntensity(int intensity) {
        contrast = interpolate(intensity, 0.4f, 1.6f);
    }

    @Override
    public void setSaturation(int saturation) {
        this.saturation = interpolate(saturation, 0f, 2f);
    }

    @Override
    public void onDraw(int textureId, FloatBuffer mGLCubeBuffer, FloatBuffer mGLTextureBuffer) {
        super.onDraw(textureId, mGLCubeBuffer, mGLTextureBuffer);
    }

    @Override
    public void onDrawArraysPre() {
        super.onDrawArraysPre();
        GLES20.glUniform1f(saturationLocation, saturation);
        GLES20.glUniform1f(contrastLocation, contrast);
    }

    @Override
    public void onInit() {
        super.onInit();
        // The uniforms are looked up only after super.onInit has built the program.
        saturationLocation = GLES20.glGetUniformLocation(getProgram(), "u_Saturation");
        contrastLocation = GLES20.glGetUniformLocation(getProgram(), "u_Contrast");
    }

    @Override
    public float getSaturation() {
        return saturation;
    }

    @Override
    public float getIntensity() {
        return contrast;
    }
}
