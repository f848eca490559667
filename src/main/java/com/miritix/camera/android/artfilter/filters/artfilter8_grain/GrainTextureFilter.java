/*
 * A single pass with the plain vertex shader that adds blocky grey noise.
 */
package com.miritix.camera.android.artfilter.filters.artfilter8_grain;

import android.content.Context;

import com.miritix.camera.android.filter.core.GPUImageFilter;

/**
 * Last pass of the grain source: adds a coarse monochrome grain.
 */
public class GrainTextureFilter extends GPUImageFilter {
    public GrainTextureFilter(Context context) {
        // floor(coord × 512) gives every 1/512 block of texture space one shared hash, so the
        // grain is blocky rather than per pixel. The same offset goes to all three channels, which
        // keeps it grey. The offset is at most ±0.075, and the result is clamped.
        super(NO_FILTER_VERTEX_SHADER, "precision highp float;\n"
                + "varying vec2 textureCoordinate;\n"
                + "uniform sampler2D inputImageTexture;\n"
                + "void main() {\n"
                + "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
                + "    float noise = fract(sin(dot(floor(textureCoordinate * 512.0), vec2(12.9898, 78.233))) * 43758.5453);\n"
                + "    gl_FragColor = vec4(clamp(color.rgb + (noise - 0.5) * 0.15, 0.0, 1.0), color.a);\n"
                + "}");
    }

}
