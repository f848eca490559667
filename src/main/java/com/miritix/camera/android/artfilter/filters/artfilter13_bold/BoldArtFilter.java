/*
 * Builds the bold stroke effect from two stages added in order: BoldBaseFilter, followed by
 * BoldGroupFilter. BoldBaseFilter is also the adjuster that receives saturation 52 and intensity
 * 49. setIntensity2 passes its value to BoldGroupFilter, which uses it as the framebuffer for its
 * final pass.
 */
package com.miritix.camera.android.artfilter.filters.artfilter13_bold;

import android.content.Context;

import com.miritix.camera.android.artfilter.AdjustableFilterGroup;

/**
 * 粗线条的笔触效果；
 */
public class BoldArtFilter extends AdjustableFilterGroup {

    public BoldBaseFilter baseFilter;
    public BoldGroupFilter boldGroupFilter;

    public BoldArtFilter(Context context) {
        super();
        baseFilter = new BoldBaseFilter(context);
        addFilter(baseFilter);
        setAdjuster(baseFilter);
        setSaturation(52);
        setIntensity(49);
        boldGroupFilter = new BoldGroupFilter(context);
        addFilter(boldGroupFilter);
    }

    @Override
    public void setIntensity2(int intensity) {
        if (boldGroupFilter != null) {
            // The value becomes the framebuffer id for BoldGroupFilter's last pass, and -1 selects
            // the default framebuffer.
            boldGroupFilter.setLastOutputFramebufferId(intensity);
        }
    }

    @Override
    public boolean hasContrast() {
        return true;
    }

    @Override
    public boolean hasSaturation() {
        return true;
    }

}
