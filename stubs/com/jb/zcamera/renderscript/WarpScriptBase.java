package com.jb.zcamera.renderscript;

import android.renderscript.Allocation;
import android.renderscript.RenderScript;

/**
 * Shared part of the stand-ins for the generated RenderScript warp kernel wrappers (WarpScript,
 * RegionWarpScript; the kernels are compiled from .rs source that is not part of the project, and a
 * renderer is not rebuilt here). It takes the parameters both kernels share; forEach copies the
 * input to the output unchanged.
 */
public abstract class WarpScriptBase {
    private Allocation input;
    private float centerX;
    private float centerY;
    private float strength;
    private int width;
    private int height;

    protected WarpScriptBase(RenderScript rs) {
    }

    public void setInput(Allocation input) {
        this.input = input;
    }

    public void setCenterX(float centerX) {
        this.centerX = centerX;
    }

    public void setCenterY(float centerY) {
        this.centerY = centerY;
    }

    public void setStrength(float strength) {
        this.strength = strength;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void forEach(Allocation in, Allocation out) {
        // Only the width and height last set are copied, from 0, 0, and the input given to
        // setInput is ignored, while the generated kernel runs over the whole allocation.
        out.copy2DRangeFrom(0, 0, width, height, in, 0, 0);
    }

    public void destroy() {
        input = null;
    }
}
