package com.jb.zcamera.renderscript;

import android.renderscript.Allocation;
import android.renderscript.RenderScript;

/**
 * Stand-in for the generated RenderScript kernel wrapper WarpScript (the kernel is compiled from .rs
 * source that is not part of the project, and a renderer is not rebuilt here). It takes the
 * kernel's parameters; forEach copies the input to the output unchanged.
 */
public class WarpScript {
    private Allocation input;
    private float centerX;
    private float centerY;
    private float strength;
    private int width;
    private int height;
    private float radius;
    private double renderRegionMax;

    public WarpScript(RenderScript rs) {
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

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setRenderRegionMax(double renderRegionMax) {
        this.renderRegionMax = renderRegionMax;
    }

    public void forEach(Allocation in, Allocation out) {
        out.copy2DRangeFrom(0, 0, width, height, in, 0, 0);
    }

    public void destroy() {
        input = null;
    }
}
