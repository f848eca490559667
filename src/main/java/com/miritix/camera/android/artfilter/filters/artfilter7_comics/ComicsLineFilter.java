/*
 * A single 3x3 pass with GPUImage's toon shader. The two extra uniforms are looked up once when
 * the program is built and set from the public fields before every draw, so a change to the fields
 * takes effect on the next frame.
 */
package com.miritix.camera.android.artfilter.filters.artfilter7_comics;

import android.content.Context;
import android.opengl.GLES20;

import com.miritix.camera.android.artfilter.filters.common.ThreeByThreeSamplingFilter;

/**
 * Comic lines: GPUImage's toon shader, dark outlines over colours quantised to ten levels.
 */
public class ComicsLineFilter extends ThreeByThreeSamplingFilter {
    public int thresholdUniform;
    public int quantizationLevelsUniform;
    /** GPUImage's toon defaults: edge threshold 0.2, ten colour levels. */
    public float threshold = 0.2f;
    public float quantizationLevels = 10.0f;
    public ComicsLineFilter(Context context) {
        super(jp.co.cyberagent.android.gpuimage.filter.GPUImageToonFilter.TOON_FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        // super must run first, because it builds the program and the texel uniform locations that
        // the lookups below rely on.
        super.onInit();
        thresholdUniform = GLES20.glGetUniformLocation(getProgram(), "threshold");
        quantizationLevelsUniform = GLES20.glGetUniformLocation(getProgram(), "quantizationLevels");
    }

    @Override
    public void onDrawArraysPre() {
        // super sets texelWidth and texelHeight; without it, the neighbour offsets would be left
        // unset.
        super.onDrawArraysPre();
        GLES20.glUniform1f(thresholdUniform, threshold);
        GLES20.glUniform1f(quantizationLevelsUniform, quantizationLevels);
    }
}
