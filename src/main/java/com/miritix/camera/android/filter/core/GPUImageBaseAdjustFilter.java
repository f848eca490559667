/*
 * One fragment shader first adds brightness, then stretches each channel around 0.5 by contrast,
 * then mixes between the pixel's luminance and its colour by saturation. It clamps the result and
 * keeps alpha. The three values live in fields and are uploaded as uniforms on every draw.
 */
package com.miritix.camera.android.filter.core;

import android.opengl.GLES20;

/**
 * Contrast (1 = unchanged), brightness (added, 0 = unchanged) and saturation (1 = unchanged) in one
 * pass.
 */
public class GPUImageBaseAdjustFilter extends GPUImageFilter {
    /**
     * A channel of 0.6 with brightness 0.1 and contrast 2 becomes 0.6 + 0.1 = 0.7, then (0.7 -
     * 0.5) * 2 + 0.5 = 0.9. Saturation 0 gives grey from the weights in W, which sum to 1, and
     * values above 1 push colours away from grey before the clamp.
     */
    public static final String BASE_ADJUST_FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform highp float contrast;\n"
            + "uniform highp float brightness;\n"
            + "uniform highp float saturation;\n"
            + "const highp vec3 W = vec3(0.2125, 0.7154, 0.0721);\n"
            + "void main()\n"
            + "{\n"
            + "    highp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    highp vec3 rgb = color.rgb + brightness;\n"
            + "    rgb = (rgb - 0.5) * contrast + 0.5;\n"
            + "    rgb = mix(vec3(dot(rgb, W)), rgb, saturation);\n"
            + "    gl_FragColor = vec4(clamp(rgb, 0.0, 1.0), color.a);\n"
            + "}";

    public float contrast;
    public float brightness;
    public float saturation;
    public int contrastLocation;
    public int brightnessLocation;
    public int saturationLocation;

    public GPUImageBaseAdjustFilter(float contrast, float brightness, float saturation) {
        super(NO_FILTER_VERTEX_SHADER, BASE_ADJUST_FRAGMENT_SHADER);
        this.contrast = contrast;
        this.brightness = brightness;
        this.saturation = saturation;
    }

    @Override
    public void onInit() {
        super.onInit();
        // Locations belong to this program, so they are fetched after super.onInit has compiled
        // it.
        contrastLocation = GLES20.glGetUniformLocation(getProgram(), "contrast");
        brightnessLocation = GLES20.glGetUniformLocation(getProgram(), "brightness");
        saturationLocation = GLES20.glGetUniformLocation(getProgram(), "saturation");
    }

    @Override
    public void onDrawArraysPre() {
        // Runs inside onDraw with the program bound, so the current field values take effect on
        // every draw.
        GLES20.glUniform1f(contrastLocation, contrast);
        GLES20.glUniform1f(brightnessLocation, brightness);
        GLES20.glUniform1f(saturationLocation, saturation);
    }

    /**
     * The setters only store a value and make no GL call; the value is uploaded at the next draw.
     */
    public void setContrast(float contrast) {
        this.contrast = contrast;
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }
}
