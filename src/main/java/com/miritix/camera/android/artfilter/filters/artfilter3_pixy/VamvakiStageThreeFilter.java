/*
 * A single pass with the plain vertex shader that adds position-based noise.
 */
package com.miritix.camera.android.artfilter.filters.artfilter3_pixy;

import android.content.Context;

import com.miritix.camera.android.filter.core.GPUImageFilter;

/**
 * Third pass of the vamvaki group: overlays a fine film grain.
 */
public class VamvakiStageThreeFilter extends GPUImageFilter {
    public VamvakiStageThreeFilter(Context context) {
        // noise is a per-coordinate hash kept in 0..1 by fract. Subtracting 0.5 centres it, so
        // each channel moves by at most ±0.04. The noise depends only on position, so the pattern
        // is the same every frame. The result is clamped.
        super(NO_FILTER_VERTEX_SHADER, "precision highp float;\n"
                + "varying vec2 textureCoordinate;\n"
                + "uniform sampler2D inputImageTexture;\n"
                + "void main() {\n"
                + "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
                + "    float noise = fract(sin(dot(textureCoordinate, vec2(12.9898, 78.233))) * 43758.5453);\n"
                + "    gl_FragColor = vec4(clamp(color.rgb + (noise - 0.5) * 0.08, 0.0, 1.0), color.a);\n"
                + "}");
    }

}
