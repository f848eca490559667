/*
 * Renders a tilt-shift picture: a sharp horizontal band with box blur fading in above and below,
 * reusing the selective blur's blur head. onInit looks up the uniform locations. onDrawArraysPre
 * uploads the band limits and the blur step before each draw, so field changes show on the next
 * frame. copyFrom gives a second, independent filter with the same settings.
 */
package com.miritix.camera.android.filter.core;

import android.opengl.GLES20;

/**
 * Tilt shift: sharp between topFocusLevel and bottomFocusLevel (texture y), blurred above and
 * below, fading over focusFallOffRate; blurSize is the blur step in pixels.
 */
public class GPUImageTiltShiftFilter extends GPUImageFilter {
    /**
     * With top 0.4, bottom 0.6 and fall-off 0.2, y up to 0.2 is fully blurred, 0.4 to 0.6 is
     * sharp, 0.8 and above is fully blurred, and y = 0.3 is half blurred. Clamping keeps the mix
     * within 0..1 if the two ramps overlap.
     */
    public static final String TILT_SHIFT_FRAGMENT_SHADER = GPUImageGaussianSelectiveBlurFilter.BLUR_HEAD
            + "uniform highp float topFocusLevel;\n"
            + "uniform highp float bottomFocusLevel;\n"
            + "uniform highp float focusFallOffRate;\n"
            + "void main()\n"
            + "{\n"
            + "    highp vec4 sharp = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    highp vec4 blur = blurred();\n"
            + "    highp float amount = 1.0 - smoothstep(topFocusLevel - focusFallOffRate, topFocusLevel, textureCoordinate.y);\n"
            + "    amount += smoothstep(bottomFocusLevel, bottomFocusLevel + focusFallOffRate, textureCoordinate.y);\n"
            + "    gl_FragColor = mix(sharp, blur, clamp(amount, 0.0, 1.0));\n"
            + "}";

    /**
     * Blur step in output pixels, converted to texture units in onDrawArraysPre.
     */
    public float blurSize = 1.0f;
    public float topFocusLevel = 0.4f;
    public float bottomFocusLevel = 0.6f;
    public float focusFallOffRate = 0.2f;
    public int texelStepLocation;
    public int topLocation;
    public int bottomLocation;
    public int fallOffLocation;

    public GPUImageTiltShiftFilter() {
        super(NO_FILTER_VERTEX_SHADER, TILT_SHIFT_FRAGMENT_SHADER);
    }

    /** A new filter with the same settings, for a second render of the same picture. */
    public static GPUImageTiltShiftFilter copyFrom(GPUImageTiltShiftFilter source) {
        // Locations are not copied; the copy gets its own through onInit.
        GPUImageTiltShiftFilter copy = new GPUImageTiltShiftFilter();
        copy.blurSize = source.blurSize;
        copy.topFocusLevel = source.topFocusLevel;
        copy.bottomFocusLevel = source.bottomFocusLevel;
        copy.focusFallOffRate = source.focusFallOffRate;
        return copy;
    }

    @Override
    public void onInit() {
        super.onInit();
        texelStepLocation = GLES20.glGetUniformLocation(getProgram(), "texelStep");
        topLocation = GLES20.glGetUniformLocation(getProgram(), "topFocusLevel");
        bottomLocation = GLES20.glGetUniformLocation(getProgram(), "bottomFocusLevel");
        fallOffLocation = GLES20.glGetUniformLocation(getProgram(), "focusFallOffRate");
    }

    @Override
    public void onDrawArraysPre() {
        // For example, blurSize 1 on a 720 × 1280 output gives steps of 1/720 and 1/1280, one
        // pixel on each axis.
        GLES20.glUniform2f(texelStepLocation, blurSize / getOutputWidth(), blurSize / getOutputHeight());
        GLES20.glUniform1f(topLocation, topFocusLevel);
        GLES20.glUniform1f(bottomLocation, bottomFocusLevel);
        GLES20.glUniform1f(fallOffLocation, focusFallOffRate);
    }

    public void setBlurSize(float blurSize) {
        this.blurSize = blurSize;
    }
}
