/*
 * Builds the comics style by running the colour group and then the multi-pass sketch filter. The
 * colour group is set as adjuster before the starting saturation of 50 and intensity of 49 are
 * applied.
 */
package com.miritix.camera.android.artfilter.filters.artfilter7_comics;

import android.content.Context;

import com.miritix.camera.android.artfilter.AdjustableFilterGroup;

/**
 * Comics滤镜组
 */

public class ComicsFilterGroup extends AdjustableFilterGroup {

    public final ComicsMultiPassFilter sketchFilter;

    public final ComicsColorGroup colorGroup;

    public ComicsFilterGroup(Context context) {
        super();
        colorGroup = new ComicsColorGroup(context);
        addFilter(colorGroup);
        sketchFilter = new ComicsMultiPassFilter(context);
        addFilter(sketchFilter);
        setAdjuster(colorGroup);
        setSaturation(50);
        setIntensity(49);
    }

    @Override
    public void setIntensity2(int framebufferId) {
        // The int here is a framebuffer id, not an intensity. It is stored on the sketch filter,
        // whose last pass draws into that framebuffer, or into the default framebuffer 0 when the
        // id is -1.
        if (sketchFilter != null) {
            sketchFilter.setLastOutputFramebuffer(framebufferId);
        }
    }

    @Override
    public boolean hasSaturation() {
        return true;
    }

    @Override
    public boolean hasContrast() {
        return true;
    }
}
