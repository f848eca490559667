/*
 * Runs a colour lookup from a drawable, then the size-aware shader, then a third overlay stage, in
 * that order. The lookup stage is registered as the group's adjuster, so this group's adjustment
 * settings are routed to it.
 */
package com.miritix.camera.android.artfilter.filters.artfilter3_pixy;

import android.content.Context;

import com.miritix.camera.android.artfilter.AdjustableFilterGroup;
import com.miritix.camera.android.artfilter.filters.common.LookupFilter;
import com.sq.magic.camera.R;

public class VamvakiGroupFilter extends AdjustableFilterGroup {

    public final LookupFilter vamvakiFilter;
    public final SizeAwareFilter sizeFilter;
    public final VamvakiStageThreeFilter overlayFilter;

    public VamvakiGroupFilter(Context context) {
        vamvakiFilter = new LookupFilter(context, R.drawable.artfilter_vamvaki);
        sizeFilter = new SizeAwareFilter(context);
        overlayFilter = new VamvakiStageThreeFilter(context);

        setAdjuster(vamvakiFilter);

        addFilter(vamvakiFilter);
        addFilter(sizeFilter);
        addFilter(overlayFilter);
    }
}
