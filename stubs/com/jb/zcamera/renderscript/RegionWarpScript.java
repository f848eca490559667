package com.jb.zcamera.renderscript;

import android.renderscript.Allocation;
import android.renderscript.RenderScript;

/**
 * Stand-in for the generated RenderScript kernel wrapper RegionWarpScript (the kernel is compiled from .rs
 * source that is not part of the project, and a renderer is not rebuilt here). It takes the
 * kernel's parameters; forEach copies the input to the output unchanged.
 */
public class RegionWarpScript {
    private Allocation input;
    private float centerX;
    private float centerY;
    private float strength;
    private int width;
    private int height;
    private float offsetX;
    private float offsetY;
    private int minX;
    private int maxX;
    private int minY;
    private int maxY;

    public RegionWarpScript(RenderScript rs) {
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

    public void forEach(Allocation in, Allocation out) {
        out.copy2DRangeFrom(0, 0, width, height, in, 0, 0);
    }

    public void destroy() {
        input = null;
    }
}
