/*
 * Groups an UnsharpMaskFilter ahead of a GrainMultiPassFilter, which is also set as the group's
 * adjuster; setTextures passes framebuffer ids on to that inner filter.
 */
package com.miritix.camera.android.artfilter.filters.artfilter8_grain;

import android.content.Context;

import com.miritix.camera.android.artfilter.AdjustableFilterGroup;
import com.miritix.camera.android.artfilter.filters.common.UnsharpMaskFilter;

/**
 * 噪点效果
 */
public class GrainStackFilterGroup extends AdjustableFilterGroup {
    public final GrainMultiPassFilter innerFilter;

    public GrainStackFilterGroup(Context context) {
        addFilter(new UnsharpMaskFilter(context, 1.0f, 0.05f, 2));
        innerFilter = new GrainMultiPassFilter(context);
        setAdjuster(innerFilter);
        addFilter(innerFilter);
    }

    public void setTextures(final int[] framebuffers) {
        //设置 参与图层 参与的 图层缓存
        if (innerFilter != null) {
            // The array is handed on as is, so the inner filter works with this same array object.
            innerFilter.setOutputFramebuffer(framebuffers);
        }
    }
}
