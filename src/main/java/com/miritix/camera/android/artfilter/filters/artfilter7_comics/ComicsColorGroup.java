/*
 * Chains three shader passes for the comics style, in this order: a saturation and brightness
 * pass, a line pass and an intensity-threshold pass. The first of these is also made the group's
 * adjuster.
 */
package com.miritix.camera.android.artfilter.filters.artfilter7_comics;

import android.content.Context;

import com.miritix.camera.android.artfilter.AdjustableFilterGroup;

/**
 * 颜色组
 */

public class ComicsColorGroup extends AdjustableFilterGroup {

    public ComicsColorGroup(Context context) {
        super();
        SaturationBrightnessFilter stylerFilter = new SaturationBrightnessFilter(context);
        ComicsLineFilter lineFilter = new ComicsLineFilter(context);
        IntensityThresholdFilter glowFilter = new IntensityThresholdFilter(context);
        setAdjuster(stylerFilter);
        addFilter(stylerFilter);
        addFilter(lineFilter);
        addFilter(glowFilter);
    }
}
