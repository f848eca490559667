/*
 * Builds a three-pass chain: an exposure pass, a RadiusSpacingFilter pass with its default
 * settings, and a second exposure pass with a different first argument.
 */
package com.miritix.camera.android.artfilter.filters.common;

import android.content.Context;

public class DualStageGroup extends MultiPassFilterGroup {
    public DualStageGroup(Context context) {
        isExtension = false;
        addFilter(new ExposureFilter(context, -2.0f, 1.0f));
        addFilter(new RadiusSpacingFilter(context));
        addFilter(new ExposureFilter(context, -0.0f, 1.0f));
    }
}
