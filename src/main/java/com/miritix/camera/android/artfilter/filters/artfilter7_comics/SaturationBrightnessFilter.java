/*
 * Colour pass for the comics style. An asset fragment shader takes u_Saturation and u_Brightness,
 * the setters map integer settings onto them through interpolate, and onDrawArraysPre uploads both
 * on each draw.
 */
package com.miritix.camera.android.artfilter.filters.artfilter7_comics;

import android.content.Context;
import android.opengl.GLES20;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.artfilter.AdjustableFilter;
import com.miritix.camera.android.filter.encoder.gles.ShaderUtils;

import java.nio.FloatBuffer;

public class SaturationBrightnessFilter extends AdjustableFilter {
    public static String fragmentShader = ShaderUtils.readAssetFile(CameraApp.getApplication(), "shader/artfilter/filter7/filter1.glsl");
    public int saturationLocation;
    /**
     * A saturation of 1.0 and a brightness of 0.0 stay in effect until a setter runs.
     */
    public float saturation = 1.0f;
    public int brightnessLocation;
    public float brightness = 0.0f;

    public SaturationBrightnessFilter(Context context) {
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
    public void setIntensity(int intensity) {
        // The intensity setting drives brightness, not a separate intensity uniform. The result
        // lies between -0.1 and 0.1, with the integer mapping done by the inherited interpolate.
        brightness = interpolate(intensity, -0.1f, 0.1f);
    }

    @Override
    public void setSaturation(int saturation) {
        // The saturation setting is mapped between 0.5 and 3.0. The result is held until the next
        // onDrawArraysPre.
        this.saturation = interpolate(saturation, 0.5f, 3.0f);
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        super.onDraw(textureId, cubeBuffer, textureBuffer);
    }

    @Override
    public void onDrawArraysPre() {
        super.onDrawArraysPre();
        GLES20.glUniform1f(saturationLocation, saturation);
        GLES20.glUniform1f(brightnessLocation, brightness);
    }


    @Override
    public void onInit() {
        super.onInit();
        // The locations come from getProgram() after super.onInit has built the program. A missing
        // name gives -1, and GL then ignores that upload.
        saturationLocation = GLES20.glGetUniformLocation(getProgram(), "u_Saturation");
        brightnessLocation = GLES20.glGetUniformLocation(getProgram(), "u_Brightness");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
    }

    /**
     * Returns a fixed 1.0 whatever saturation is stored.
     */
    @Override
    public float getSaturation() {
        return 1.0f;
    }

    /**
     * Returns the interpolated saturation value, not the brightness that setIntensity stores.
     */
    @Override
    public float getIntensity() {
        return saturation;
    }
}
