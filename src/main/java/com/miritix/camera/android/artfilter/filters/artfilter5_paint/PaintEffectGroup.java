/*
 * Chains four filters in the order they are added: a RadiusSpacingFilter, a LookupFilter on a
 * drawable table, an UnsharpMaskFilter and a PaintTextureFilter that blends in a paint bitmap. The
 * LookupFilter is set as the group's adjuster.
 */
package com.miritix.camera.android.artfilter.filters.artfilter5_paint;

import android.content.Context;

import com.miritix.camera.android.artfilter.AdjustableFilterGroup;
import com.miritix.camera.android.artfilter.filters.common.LookupFilter;
import com.miritix.camera.android.artfilter.filters.common.RadiusSpacingFilter;
import com.miritix.camera.android.artfilter.filters.common.UnsharpMaskFilter;
import com.sq.magic.camera.R;

public class PaintEffectGroup extends AdjustableFilterGroup {

    public PaintEffectGroup(Context ctx) {
        // Each filter receives the context plus its fixed numeric arguments or drawable resource;
        // none of them change after construction.
        toneFilter = new RadiusSpacingFilter(ctx, 2.0f, 3.0f);
        lutFilter = new LookupFilter(ctx, R.drawable.artfilter_lut_malako);
        grainFilter = new UnsharpMaskFilter(ctx, 2f, 0.03f, 1);
        paintFilter = new PaintTextureFilter(ctx, R.drawable.artfilter_paint);

        // The adjuster is set before any filter is added. Only the lookup stage is named, not the
        // group as a whole.
        setAdjuster(lutFilter);
        addFilter(toneFilter);
        addFilter(lutFilter);
        addFilter(grainFilter);
        addFilter(paintFilter);
    }

    public final RadiusSpacingFilter toneFilter;
    public final LookupFilter lutFilter;
    public final UnsharpMaskFilter grainFilter;
    public final PaintTextureFilter paintFilter;

}
