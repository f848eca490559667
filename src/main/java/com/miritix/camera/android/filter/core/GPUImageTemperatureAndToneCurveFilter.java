/*
 * Shifts colour temperature and tint with GPUImage's white balance shader. Kelvin and tint fields
 * are converted to the shader's units and uploaded in onDrawArraysPre, so changing them shows on
 * the next draw.
 */
package com.miritix.camera.android.filter.core;

import android.opengl.GLES20;

/**
 * Colour temperature in kelvin (5000 = unchanged; GPUImage's white balance), the tone curve
 * left at the identity.
 */
public class GPUImageTemperatureAndToneCurveFilter extends GPUImageFilter {
    public float temperature = 5000.0f;
    /**
     * Tint in hundredths; 0 leaves the tint as it is.
     */
    public float tint = 0.0f;
    public int temperatureLocation;
    public int tintLocation;

    public GPUImageTemperatureAndToneCurveFilter() {
        super(NO_FILTER_VERTEX_SHADER, jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter.WHITE_BALANCE_FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        temperatureLocation = GLES20.glGetUniformLocation(getProgram(), "temperature");
        tintLocation = GLES20.glGetUniformLocation(getProgram(), "tint");
    }

    @Override
    public void onDrawArraysPre() {
        GLES20.glUniform1f(temperatureLocation, temperatureUniform(temperature));
        // Tint is scaled down by 100, so a tint of 50 reaches the shader as 0.5.
        GLES20.glUniform1f(tintLocation, tint / 100.0f);
    }

    /** GPUImage's mapping of kelvin onto the shader's warm-filter amount. */
    public static float temperatureUniform(float temperature) {
        // Cooler values change faster than warmer ones: 4000 K gives 0.0004 × −1000 = −0.4, while
        // 6500 K gives 0.00006 × 1500 = 0.09, and 5000 K gives 0.
        return temperature < 5000 ? (float) (0.0004 * (temperature - 5000.0)) : (float) (0.00006 * (temperature - 5000.0));
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }
}
