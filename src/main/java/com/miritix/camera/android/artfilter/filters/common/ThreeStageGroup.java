/*
 * Builds a three-pass chain: an output-size pass, a blur pass using the given sigma, then a
 * size-scaled pass.
 */
package com.miritix.camera.android.artfilter.filters.common;

import android.content.Context;

public class ThreeStageGroup extends MultiPassFilterGroup {
    public ThreeStageGroup(Context context, float sigma) {
        isExtension = true;
        addFilter(new OutputSizeFilter(context));
        addFilter(new SigmaBlurFilter(context, sigma));
        addFilter(new SizeScaledFilter(context));
    }
}
