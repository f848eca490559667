/*
 * Chains three filters in the order they are added: a saturation and contrast step that also
 * serves as the group's adjuster, an unsharp mask built with 14.0, 0.03 and 1, and the chalk
 * filter. setOutputFramebuffer forwards the caller's framebuffer array to the chalk filter, whose
 * final stage writes there.
 */
package com.miritix.camera.android.artfilter.filters.artfilter4_lively;

import android.content.Context;

import com.miritix.camera.android.artfilter.AdjustableFilterGroup;
import com.miritix.camera.android.artfilter.filters.common.UnsharpMaskFilter;

public class LivelyGroupFilter extends AdjustableFilterGroup {

    public final LivelySaturationContrastFilter saturationFilter;
    public UnsharpMaskFilter edgeFilter;
    public final LivelyChalkFilter chalkFilter;

    public LivelyGroupFilter(Context context) {
        // 第一个Shader
        saturationFilter = new LivelySaturationContrastFilter(context);
        addFilter(saturationFilter);
        setAdjuster(saturationFilter);
        // 第二个shader
        edgeFilter = new UnsharpMaskFilter(context, 14.0f, 0.03f, 1);
        addFilter(edgeFilter);
        // 第三个shader
        chalkFilter = new LivelyChalkFilter(context);
        addFilter(chalkFilter);
    }


    public void setOutputFramebuffer(int[] outputFramebuffer) {
        if (chalkFilter != null) {
            chalkFilter.setOutputFramebuffer(outputFramebuffer);
        }
    }


}
