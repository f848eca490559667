/*
 * A filter group, built with a null filter list, that forwards intensity and saturation to an
 * optional delegate and reports 1.0 for both without one. ArtFilterActivity shows a slider, and
 * reapplies a stored value, only when hasSaturation or hasContrast returns true; here both return
 * false.
 */
package com.miritix.camera.android.artfilter;

import com.miritix.camera.android.artfilter.utils.AdjustableParams;
import com.miritix.camera.android.filter.core.GPUImageFilterGroup;

public class AdjustableFilterGroup extends GPUImageFilterGroup implements AdjustableParams {

    public AdjustableParams adjuster;
    public AdjustableFilterGroup() {
        super(null);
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

    public boolean hasSaturation() {
        return false;
    }

    public boolean hasContrast() {
        return false;
    }

    @Override
    public float getIntensity() {
        return adjuster != null ? adjuster.getIntensity() : 1.0f;
    }

    @Override
    public float getSaturation() {
        return adjuster != null ? adjuster.getSaturation() : 1.0f;
    }

    public void setAdjuster(AdjustableParams adjuster) {
        this.adjuster = adjuster;
    }
}
