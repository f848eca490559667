/*
 * A single pass with the plain vertex shader that posterises each channel.
 */
package com.miritix.camera.android.artfilter.filters.artfilter2_ring;

import android.content.Context;

import com.miritix.camera.android.filter.core.GPUImageFilter;

/**
 * Middle pass of the cartoon style: flattens the colours into a few levels.
 */
public class RingMidPassFilter extends GPUImageFilter {
    public RingMidPassFilter(Context context) {
        // Each channel is rounded to the nearest eighth, giving nine levels from 0 to 1. For
        // example, 0.30 → floor(2.4 + 0.5)/8 = 0.25 and 0.33 → floor(3.14)/8 = 0.375. Alpha is
        // kept.
        super(NO_FILTER_VERTEX_SHADER, "precision highp float;\n"
                + "varying vec2 textureCoordinate;\n"
                + "uniform sampler2D inputImageTexture;\n"
                + "void main() {\n"
                + "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
                + "    gl_FragColor = vec4(floor(color.rgb * 8.0 + 0.5) / 8.0, color.a);\n"
                + "}");
    }

}
