/*
 * Builds the oil effect from two children added in order, the park group and then the oil render
 * filter. The park group becomes the adjuster before saturation 50 and intensity 49 are set.
 */
package com.miritix.camera.android.artfilter.filters.artfilter1_oil;

import android.content.Context;

import com.miritix.camera.android.artfilter.AdjustableFilterGroup;

public class OilFilterGroup extends AdjustableFilterGroup {
    public final ParkFilterGroup parkGroup;
    public final OilRenderFilter oilRender;

    public OilFilterGroup(Context context) {
        parkGroup = new ParkFilterGroup(context);
        addFilter(parkGroup);

        setAdjuster(parkGroup);
        setSaturation(50);
        setIntensity(49);

        oilRender = new OilRenderFilter(context);
        addFilter(oilRender);
    }

    @Override
    public boolean hasContrast() {
        return true;
    }

    @Override
    public boolean hasSaturation() {
        return true;
    }

    @Override
    public void setIntensity2(int value) {
        // The value is stored as the framebuffer id for the render filter's last pass, and -1
        // sends that pass to the default framebuffer.
        oilRender.setLastOutputFramebufferId(value);
    }
}
