/*
 * Groups an unsharp mask filter and the water effect filter, added in that order, and forwards the
 * caller's output framebuffer array to the water effect so that its final pass draws into it.
 */
package com.miritix.camera.android.artfilter.filters.artfilter11_waterfilter;

import android.content.Context;

import com.miritix.camera.android.artfilter.AdjustableFilterGroup;
import com.miritix.camera.android.artfilter.filters.common.UnsharpMaskFilter;

public class WaterFilterGroup extends AdjustableFilterGroup {
    public final WaterEffectFilter waterArtFilter;
    public final UnsharpMaskFilter distortionFilter;

    public WaterFilterGroup(final Context context) {
        this.distortionFilter = new UnsharpMaskFilter(context, 2.0f, 0.01f, 1);
        this.addFilter(this.distortionFilter);
        this.waterArtFilter = new WaterEffectFilter(context);
        this.addFilter(this.waterArtFilter);
    }

    public void setTextureIds(final int[] textureIds) {
        if (this.waterArtFilter != null) {
            this.waterArtFilter.setTextureIds(textureIds);
        }
    }
}
