/*
 * A pass-through shader pair: it draws its input texture unchanged into whatever target it is
 * given.
 */
package com.miritix.camera.android.artfilter.filters.artfilter9_scribble;

import android.content.Context;

import com.miritix.camera.android.filter.core.GPUImageFilter;

/**
 * Copies the scribble chain's result into the chosen target.
 */
public class ScribbleSecondaryFilter extends GPUImageFilter {
    public ScribbleSecondaryFilter(Context context) {
        super(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }

}
