/*
 * Used by ObamaFilter when GL extensions are not supported. It chains an UnsharpMaskFilter, an
 * EdgeFilter and an ObamaOverlayFilter, with the overlay as adjuster. setIntensity2 gives its
 * value to the overlay as the framebuffer id it draws into.
 */
package com.miritix.camera.android.artfilter.filters.artfilter6_obama;

import android.content.Context;

import com.miritix.camera.android.artfilter.AdjustableFilterGroup;
import com.miritix.camera.android.artfilter.filters.common.UnsharpMaskFilter;

public class ObamaFallbackFilterGroup extends AdjustableFilterGroup {
    public ObamaFallbackFilterGroup(Context ctx, int styleId) {
        // Arguments 0.5, 0.03, 2; ObamaFilterGroup uses 1.5 for the first one.
        grainFilter = new UnsharpMaskFilter(ctx, .5f, 0.03f, 2);

        edgeFilter = new EdgeFilter(ctx);

        obamaOverlay = new ObamaOverlayFilter(ctx, styleId);

        setAdjuster(obamaOverlay);
        addFilter(grainFilter);
        addFilter(edgeFilter);
        addFilter(obamaOverlay);
    }

    public UnsharpMaskFilter grainFilter;
    public EdgeFilter edgeFilter;
    public ObamaOverlayFilter obamaOverlay;

    @Override
    public boolean hasSaturation() {
        return true;
    }

    @Override
    public void setIntensity2(int intensity) {
        // The value is treated as a framebuffer id, where -1 leaves the overlay drawing into
        // whatever is already bound.
        if(obamaOverlay!=null){
            obamaOverlay.setFramebufferId(intensity);
        }
    }
}
