/*
 * Chains three stages added with addFilter: a saturation and contrast pass that is also the
 * group's adjuster, an unsharp mask, and the coal post-process filter.
 */
package com.miritix.camera.android.artfilter.filters.artfilter10_coal;

import android.content.Context;

import com.miritix.camera.android.artfilter.AdjustableFilterGroup;
import com.miritix.camera.android.artfilter.filters.common.UnsharpMaskFilter;

public class CoalBaseFilterGroup extends AdjustableFilterGroup {

    public final CoalSaturationContrastFilter coalFilter;
    public UnsharpMaskFilter levelFilter;
    public final CoalPostProcessFilter postFilter;

    public CoalBaseFilterGroup(Context context) {
        coalFilter = new CoalSaturationContrastFilter(context);
        addFilter(coalFilter);
        setAdjuster(coalFilter);

        levelFilter = new UnsharpMaskFilter(context, 2.0f, 0.03f, 1);
        addFilter(levelFilter);

        postFilter = new CoalPostProcessFilter(context);
        addFilter(postFilter);
    }

    /**
     * Passes the given framebuffer array to postFilter as the target of its final pass.
     * CoalFilterGroup passes its stage-one framebuffer here on each frame.
     */
    public void setInputTextures(int[] outputFbo) {
        if (postFilter != null) {
            postFilter.setOutputFbo(outputFbo);
        }
    }
}
