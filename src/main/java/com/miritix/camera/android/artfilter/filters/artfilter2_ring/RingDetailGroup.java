/*
 * Groups three passes that run in order: an unsharp mask with arguments 6, 0.05 and 1, then the
 * ring mid pass, then the ring final pass.
 */
package com.miritix.camera.android.artfilter.filters.artfilter2_ring;

import android.content.Context;

import com.miritix.camera.android.artfilter.filters.common.UnsharpMaskFilter;
import com.miritix.camera.android.filter.core.GPUImageFilterGroup;

public class RingDetailGroup extends GPUImageFilterGroup {

    public RingDetailGroup(Context context) {
        // A null list starts the group empty, so the three addFilter calls below define the whole
        // chain.
        super(null);

        UnsharpMaskFilter unsharpFilter = new UnsharpMaskFilter(context, 6f, 0.05f, 1);
        RingMidPassFilter midPassFilter = new RingMidPassFilter(context);
        RingFinalPassFilter finalPassFilter = new RingFinalPassFilter(context);
        addFilter(unsharpFilter);
        addFilter(midPassFilter);
        addFilter(finalPassFilter);
    }

}
