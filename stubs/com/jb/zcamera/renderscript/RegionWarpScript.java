package com.jb.zcamera.renderscript;

import android.renderscript.RenderScript;

/**
 * Stand-in for the generated RenderScript kernel wrapper RegionWarpScript (the kernel is compiled from .rs
 * source that is not part of the project, and a renderer is not rebuilt here). It takes the
 * kernel's parameters; forEach (in WarpScriptBase) copies the input to the output unchanged.
 */
public class RegionWarpScript extends WarpScriptBase {
    private float offsetX;
    private float offsetY;
    private int minX;
    private int maxX;
    private int minY;
    private int maxY;

    public RegionWarpScript(RenderScript rs) {
        super(rs);
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    public void setMinX(int minX) {
        this.minX = minX;
    }

    public void setMaxX(int maxX) {
        this.maxX = maxX;
    }

    public void setMinY(int minY) {
        this.minY = minY;
    }

    public void setMaxY(int maxY) {
        this.maxY = maxY;
    }
}
