/*
 * Builds the ring effect from the detail group followed by the ring render filter. The render
 * filter becomes the adjuster before saturation 50 and intensity 49 are set.
 */
package com.miritix.camera.android.artfilter.filters.artfilter2_ring;

import android.content.Context;

import com.miritix.camera.android.artfilter.AdjustableFilterGroup;

public class RingFilterGroup extends AdjustableFilterGroup {

    public final RingDetailGroup detailGroup;
    public final RingRenderFilter ringRender;

    public RingFilterGroup(Context context) {

        detailGroup = new RingDetailGroup(context);
        addFilter(detailGroup);

        ringRender = new RingRenderFilter(context);
        addFilter(ringRender);

        setAdjuster(ringRender);
        setSaturation(50);
        setIntensity(49);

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
        // Stored as the framebuffer id for the render filter's last pass, where -1 means the
        // default framebuffer.
        ringRender.setLastOutputFramebufferId(value);
    }


}
