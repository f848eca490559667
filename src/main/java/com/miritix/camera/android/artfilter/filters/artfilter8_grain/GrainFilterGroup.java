/*
 * Builds the grain style from GrainFilterGroup2 followed by GrainPassFilter. The grain pass is
 * made the adjuster before the starting saturation of 50 and intensity of 49 are applied, and only
 * then is it added to the group, so it still runs second.
 */
package com.miritix.camera.android.artfilter.filters.artfilter8_grain;

import android.content.Context;

import com.miritix.camera.android.artfilter.AdjustableFilterGroup;

/**
 * Grain滤镜组
 */

public class GrainFilterGroup extends AdjustableFilterGroup {

    public final GrainPassFilter grainPass;

    public final GrainFilterGroup2 sourceFilter;

    public GrainFilterGroup(Context context) {
        super();
        sourceFilter = new GrainFilterGroup2(context);
        addFilter(sourceFilter);
        grainPass = new GrainPassFilter(context);

        setAdjuster(grainPass);
        setSaturation(50);
        setIntensity(49);
        addFilter(grainPass);
    }

    @Override
    public void setIntensity2(int framebufferId) {
        if (grainPass != null) {
            grainPass.setLastOutputFramebuffer(framebufferId);
        }
    }

    @Override
    public boolean hasSaturation() {
        return true;
    }
}
