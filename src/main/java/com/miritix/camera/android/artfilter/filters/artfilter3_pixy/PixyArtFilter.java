/*
 * Chains a colour-adjustable group with the Pixy output filter. The group is set as the target of
 * the saturation and intensity settings, which start at 49 and 50, and both saturation and
 * contrast are reported as supported.
 */
package com.miritix.camera.android.artfilter.filters.artfilter3_pixy;

import android.content.Context;

import com.miritix.camera.android.artfilter.AdjustableFilterGroup;

public class PixyArtFilter extends AdjustableFilterGroup {
    public final VamvakiGroupFilter vamvakiGroup;
    public final PixyOutputFilter pixyFilter;

    public PixyArtFilter(Context context) {
        vamvakiGroup = new VamvakiGroupFilter(context);
        addFilter(vamvakiGroup);
        setAdjuster(vamvakiGroup);
        setSaturation(49);
        setIntensity(50);

        pixyFilter = new PixyOutputFilter(context);
        addFilter(pixyFilter);
    }

    @Override
    public boolean hasSaturation() {
        return true;
    }

    @Override
    public boolean hasContrast() {
        return true;
    }

    @Override
    public void setIntensity2(int mArtFilterLastOutputFramBufferId) {
        pixyFilter.setLastOutputFramebufferId(mArtFilterLastOutputFramBufferId);
    }
}
