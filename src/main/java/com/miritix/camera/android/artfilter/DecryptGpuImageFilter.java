/*
 * Defines a GPUImageFilter built with the pass-through vertex shader and no fragment source; it
 * only records the asset that the shader belongs to.
 */
package com.miritix.camera.android.artfilter;

import com.miritix.camera.android.filter.core.GPUImageFilter;

/**
 * Filter whose fragment shader is a hidden (encrypted) asset. This build ships neither the hidden
 * assets nor a way to read them (README), so the fragment source stays null and the program is not
 * linked: the filter keeps its lifecycle and uniforms but draws nothing. The art filters use these
 * only on the GL-extension path (GPUImageFilter.isSupportGLExtensions).
 */
public class DecryptGpuImageFilter extends GPUImageFilter {
    public final String assetPath;

    /**
     * The null fragment source goes straight to GPUImageFilter, and assetPath is kept public so
     * callers can read it.
     */
    public DecryptGpuImageFilter(String assetPath) {
        super(NO_FILTER_VERTEX_SHADER, null);
        this.assetPath = assetPath;
    }
}
