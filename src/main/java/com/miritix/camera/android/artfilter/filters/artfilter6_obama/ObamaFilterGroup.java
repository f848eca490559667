/*
 * Used by ObamaFilter when GL extensions are supported: an UnsharpMaskFilter followed by
 * ObamaMultiPassFilter, which is also the adjuster. setIntensity2 passes its value as the
 * framebuffer id for the multi-pass filter's final overlay pass.
 */
package com.miritix.camera.android.artfilter.filters.artfilter6_obama;

import android.content.Context;

import com.miritix.camera.android.artfilter.AdjustableFilterGroup;
import com.miritix.camera.android.artfilter.filters.common.UnsharpMaskFilter;

public class ObamaFilterGroup extends AdjustableFilterGroup {

    public ObamaFilterGroup(Context ctx, int styleId) {
        grainFilter = new UnsharpMaskFilter(ctx, 1.5f, 0.03f, 2);
        obamaEffect = new ObamaMultiPassFilter(ctx, styleId);
        addFilter(grainFilter);
        addFilter(obamaEffect);
        // Unlike the fallback group, the adjuster is set after both filters are added.
        setAdjuster(obamaEffect);
    }

    @Override
    public boolean hasSaturation() {
        return true;
    }

    @Override
    public void setIntensity2(int intensity) {
        if(obamaEffect!=null){
            obamaEffect.setFramebufferId(intensity);
        }
    }


    public UnsharpMaskFilter grainFilter;
    public final ObamaMultiPassFilter obamaEffect;
}
