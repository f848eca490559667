/*
 * Chains four passes in this order for the oil effect: the size-uniform shader, a colour lookup
 * from the lookup_park drawable, an unsharp mask with arguments 2, 0 and 1, and the detail filter.
 */
package com.miritix.camera.android.artfilter.filters.artfilter1_oil;

import android.content.Context;

import com.miritix.camera.android.artfilter.AdjustableFilterGroup;
import com.miritix.camera.android.artfilter.filters.common.LookupFilter;
import com.miritix.camera.android.artfilter.filters.common.UnsharpMaskFilter;
import com.sq.magic.camera.R;

public class ParkFilterGroup extends AdjustableFilterGroup {

    public final SizeFilter sizeFilter;
    public final LookupFilter lookupFilter;
    public final UnsharpMaskFilter grainFilter;
    public final DetailFilter detailFilter;

    public ParkFilterGroup(Context context) {
        sizeFilter = new SizeFilter(context);
        lookupFilter = new LookupFilter(context, R.drawable.lookup_park);
        grainFilter = new UnsharpMaskFilter(context, 2f, 0f, 1);
        detailFilter = new DetailFilter(context);

        // The lookup filter is this group's adjuster, while the other three passes keep their
        // fixed settings.
        setAdjuster(lookupFilter);

        addFilter(sizeFilter);
        addFilter(lookupFilter);
        addFilter(grainFilter);
        addFilter(detailFilter);

    }

}
