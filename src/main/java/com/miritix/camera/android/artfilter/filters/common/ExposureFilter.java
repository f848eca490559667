/*
 * A single-pass filter whose two public fields are pushed to uniforms before each draw; their
 * locations are found once in onInit, after the program is linked.
 */
package com.miritix.camera.android.artfilter.filters.common;

import android.content.Context;
import android.opengl.GLES20;

import com.miritix.camera.android.filter.core.GPUImageFilter;

/**
 * Exposure stage: scales the colour by 2^exposure, mixed with the input by intensity (1 = full).
 */
public class ExposureFilter extends GPUImageFilter {
    /**
     * Example: u_Exposure = 1 doubles the colour and u_Intensity = 0.5 mixes halfway, so 0.3
     * becomes mix(0.3, 0.6, 0.5) = 0.45. Intensity 0 returns the input. The shader does not clamp
     * the result.
     */
    public static final String EXPOSURE_FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform highp float u_Exposure;\n"
            + "uniform highp float u_Intensity;\n"
            + "void main()\n"
            + "{\n"
            + "    highp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    highp vec3 exposed = color.rgb * pow(2.0, u_Exposure);\n"
            + "    gl_FragColor = vec4(mix(color.rgb, exposed, u_Intensity), color.a);\n"
            + "}";

    public float exposure;
    public float intensity;
    public int exposureUniform;
    public int intensityUniform;

    public ExposureFilter(Context context, float exposure, float intensity) {
        super(NO_FILTER_VERTEX_SHADER, EXPOSURE_FRAGMENT_SHADER);
        this.exposure = exposure;
        this.intensity = intensity;
    }

    @Override
    public void onInit() {
        super.onInit();
        exposureUniform = GLES20.glGetUniformLocation(getProgram(), "u_Exposure");
        intensityUniform = GLES20.glGetUniformLocation(getProgram(), "u_Intensity");
    }

    @Override
    public void onDrawArraysPre() {
        // The fields are read on every draw, so changing exposure or intensity needs no re-init.
        GLES20.glUniform1f(exposureUniform, exposure);
        GLES20.glUniform1f(intensityUniform, intensity);
    }
}
