/*
 * Chains four passes in a fixed order: ExposureFilter, LookupFilter, UnsharpMaskFilter and then
 * BoldFinishFilter. The lookup pass is registered as this group's adjuster. The adjuster is one of
 * the four chained passes, not a fifth one.
 */
package com.miritix.camera.android.artfilter.filters.artfilter13_bold;

import android.content.Context;

import com.miritix.camera.android.artfilter.AdjustableFilterGroup;
import com.miritix.camera.android.artfilter.filters.common.ExposureFilter;
import com.miritix.camera.android.artfilter.filters.common.LookupFilter;
import com.miritix.camera.android.artfilter.filters.common.UnsharpMaskFilter;
import com.sq.magic.camera.R;

public class BoldBaseFilter extends AdjustableFilterGroup {

    public ExposureFilter blurFilter;
    public LookupFilter vamvakiFilter;
    public UnsharpMaskFilter grainFilter;
    public BoldFinishFilter texelFilter;

    public BoldBaseFilter(Context context) {
        super();
        blurFilter = new ExposureFilter(context, -4.0f, 1.0f);
        vamvakiFilter = new LookupFilter(context, R.drawable.artfilter_vamvaki);
        grainFilter = new UnsharpMaskFilter(context, 2.0f, 0.0f, 1);
        texelFilter = new BoldFinishFilter(context);
        // The adjuster is set before the passes are added. Adding them in this order is what
        // determines the order they run in.
        setAdjuster(vamvakiFilter);
        addFilter(blurFilter);
        addFilter(vamvakiFilter);
        addFilter(grainFilter);
        addFilter(texelFilter);
    }
}
