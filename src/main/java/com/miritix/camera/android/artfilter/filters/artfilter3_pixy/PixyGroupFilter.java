/*
 * Runs an unsharp-mask pass and then the five-stage multi-pass filter as one group. It forwards
 * the framebuffer array that the multi-pass filter writes its last stage into.
 */
package com.miritix.camera.android.artfilter.filters.artfilter3_pixy;

import android.content.Context;

import com.miritix.camera.android.artfilter.filters.common.UnsharpMaskFilter;
import com.miritix.camera.android.filter.core.GPUImageFilterGroup;

public class PixyGroupFilter extends GPUImageFilterGroup {
    public final PixyMultiPassFilter multiPassFilter;

    public PixyGroupFilter(Context context) {
        super(null);
        addFilter(new UnsharpMaskFilter(context, 1.0f, 0.05f, 2));
        multiPassFilter = new PixyMultiPassFilter(context);
        addFilter(multiPassFilter);
    }

    /**
     * Must be called before the group draws, because the multi-pass filter reads element 0 of this
     * array on every draw.
     */
    public void setOutputFramebuffer(int[] finalFramebuffer) {
        if (multiPassFilter != null) {
            multiPassFilter.setOutputFramebuffer(finalFramebuffer);
        }
    }
}
