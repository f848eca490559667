/*
 * Builds a grain effect from three passes: a LookupFilter using the vamvaki drawable, a
 * GrainSizeFilter that feeds the output size to its shader, and a GrainTextureFilter, added to the
 * group in that order.
 */
package com.miritix.camera.android.artfilter.filters.artfilter8_grain;

import android.content.Context;

import com.miritix.camera.android.artfilter.AdjustableFilterGroup;
import com.miritix.camera.android.artfilter.filters.common.LookupFilter;
import com.sq.magic.camera.R;

/**
 * 噪点效果
 */
public class GrainFilterGroup2 extends AdjustableFilterGroup {
    public final LookupFilter vamvakiFilter;
    public final GrainSizeFilter sizeFilter;
    public final GrainTextureFilter textureFilter;

    public GrainFilterGroup2(Context context) {
        vamvakiFilter = new LookupFilter(context, R.drawable.artfilter_vamvaki,
                0f, 0.8f, 0.15f);
        sizeFilter = new GrainSizeFilter(context);
        textureFilter = new GrainTextureFilter(context);
        // The lookup is added first and the texture pass last; reordering these calls changes
        // which pass sees which input.
        addFilter(vamvakiFilter);
        addFilter(sizeFilter);
        addFilter(textureFilter);
    }
}
