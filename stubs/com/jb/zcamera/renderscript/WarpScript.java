package com.jb.zcamera.renderscript;

import android.renderscript.RenderScript;

/**
 * Stand-in for the generated RenderScript kernel wrapper WarpScript (the kernel is compiled from .rs
 * source that is not part of the project, and a renderer is not rebuilt here). It takes the
 * kernel's parameters; forEach (in WarpScriptBase) copies the input to the output unchanged.
 */
public class WarpScript extends WarpScriptBase {
    private float radius;
    private double renderRegionMax;

    public WarpScript(RenderScript rs) {
        super(rs);
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setRenderRegionMax(double renderRegionMax) {
        this.renderRegionMax = renderRegionMax;
    }
}
