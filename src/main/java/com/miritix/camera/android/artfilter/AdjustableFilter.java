/*
 * A GPU filter that forwards intensity and saturation changes to an optional AdjustableParams
 * delegate and reports 1.0 for both while none is set.
 */
package com.miritix.camera.android.artfilter;

import com.miritix.camera.android.artfilter.utils.AdjustableParams;
import com.miritix.camera.android.filter.core.GPUImageFilter;

public class AdjustableFilter extends GPUImageFilter implements AdjustableParams {

    /**
     * Null until setAdjuster is called; while it is null, every set call is ignored.
     */
    public AdjustableParams adjuster;
    public AdjustableFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    @Override
    public void setIntensity(int intensity) {
        if (adjuster != null) {
            adjuster.setIntensity(intensity);
        }
    }

    /**
     * Does nothing; the value is dropped.
     */
    public void setIntensity2(int intensity) {

    }

    @Override
    public void setSaturation(int saturation) {
        if (adjuster != null) {
            adjuster.setSaturation(saturation);
        }
    }

    public void setAdjuster(AdjustableParams adjuster) {
        this.adjuster = adjuster;
    }

    /**
     * Linear map of 0..100 onto start..end: intensity 50 with start 0.4 and end 1.6 gives 1.2 * 50
     * / 100 + 0.4 = 1.0. Values outside 0..100 extrapolate.
     */
    public float interpolate(int intensity, float start, float end) {
        return (end - start) * intensity / 100.0f + start;
    }

    @Override
    public float getSaturation() {
        return this.adjuster != null ? this.adjuster.getSaturation() : 1.0f;
    }

    @Override
    public float getIntensity() {
        return this.adjuster != null ? this.adjuster.getIntensity() : 1.0f;
    }
}
