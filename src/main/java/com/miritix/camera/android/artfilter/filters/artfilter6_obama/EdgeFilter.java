/*
 * A single 3x3 pass that reuses GPUImage's Sobel fragment shader with this project's 3x3 base,
 * which sets the texel size on each draw.
 */
package com.miritix.camera.android.artfilter.filters.artfilter6_obama;

import android.content.Context;

import com.miritix.camera.android.artfilter.filters.common.ThreeByThreeSamplingFilter;

/**
 * Sobel edge detection (GPUImage's shader): white edges on black.
 */
public class EdgeFilter extends ThreeByThreeSamplingFilter {
    public EdgeFilter(Context context) {
        super(jp.co.cyberagent.android.gpuimage.filter.GPUImageSobelEdgeDetectionFilter.SOBEL_EDGE_DETECTION);
    }
}
