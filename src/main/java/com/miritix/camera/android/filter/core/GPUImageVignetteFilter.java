/*
 * Darkens the picture towards a colour with distance from a centre, using GPUImage's vignette
 * shader. The constructor stores the centre, colour and range. onInit looks up their uniforms, and
 * onDrawArraysPre uploads them before each draw, so changed fields show on the next frame.
 */
package com.miritix.camera.android.filter.core;

import android.graphics.PointF;
import android.opengl.GLES20;

/**
 * Darkens towards vignetteColor from vignetteStart to vignetteEnd (distance from the centre, in
 * texture coordinates); GPUImage's shader.
 */
public class GPUImageVignetteFilter extends GPUImageFilter {
    /**
     * The caller's PointF is stored, not copied, so moving it moves the vignette on the next draw.
     */
    public PointF vignetteCenter;
    /**
     * Only the first three values are read; a shorter array throws when drawn.
     */
    public float[] vignetteColor;
    public float vignetteStart;
    public float vignetteEnd;
    public int centerLocation;
    public int colorLocation;
    public int startLocation;
    public int endLocation;

    public GPUImageVignetteFilter(PointF center, float[] color, float start, float end) {
        super(NO_FILTER_VERTEX_SHADER, jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter.VIGNETTING_FRAGMENT_SHADER);
        vignetteCenter = center;
        vignetteColor = color;
        vignetteStart = start;
        vignetteEnd = end;
    }

    @Override
    public void onInit() {
        super.onInit();
        centerLocation = GLES20.glGetUniformLocation(getProgram(), "vignetteCenter");
        colorLocation = GLES20.glGetUniformLocation(getProgram(), "vignetteColor");
        startLocation = GLES20.glGetUniformLocation(getProgram(), "vignetteStart");
        endLocation = GLES20.glGetUniformLocation(getProgram(), "vignetteEnd");
    }

    @Override
    public void onDrawArraysPre() {
        GLES20.glUniform2f(centerLocation, vignetteCenter.x, vignetteCenter.y);
        // Only red, green and blue are sent; any fourth value is ignored.
        GLES20.glUniform3f(colorLocation, vignetteColor[0], vignetteColor[1], vignetteColor[2]);
        GLES20.glUniform1f(startLocation, vignetteStart);
        GLES20.glUniform1f(endLocation, vignetteEnd);
    }

    /**
     * Start is the distance where darkening begins; the end stays as set.
     */
    public void setVignetteStart(float start) {
        vignetteStart = start;
    }
}
