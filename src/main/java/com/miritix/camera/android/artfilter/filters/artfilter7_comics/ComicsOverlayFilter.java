/*
 * A single pass with the plain vertex shader that darkens a pattern of grid cells by brightness.
 */
package com.miritix.camera.android.artfilter.filters.artfilter7_comics;

import android.content.Context;

import com.miritix.camera.android.filter.core.GPUImageFilter;

/**
 * Last pass of the comics style: a halftone dot screen over the picture.
 */
public class ComicsOverlayFilter extends GPUImageFilter {
    public ComicsOverlayFilter(Context context) {
        // The picture is cut into a 120×120 grid of cells. Points at or beyond sqrt(1 − l)×0.5
        // from a cell's centre are scaled by 0.75, and points inside keep their colour. For
        // example, l = 0.36 gives a radius of 0.4, so only the cell corners darken; white (l = 1)
        // gives a radius of 0, so the whole cell darkens.
        super(NO_FILTER_VERTEX_SHADER, "precision highp float;\n"
                + "varying vec2 textureCoordinate;\n"
                + "uniform sampler2D inputImageTexture;\n"
                + "void main() {\n"
                + "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
                + "    vec2 cell = fract(textureCoordinate * 120.0) - 0.5;\n"
                + "    float l = dot(color.rgb, vec3(0.299, 0.587, 0.114));\n"
                + "    float dot = 1.0 - step(sqrt(1.0 - l) * 0.5, length(cell)) * 0.25;\n"
                + "    gl_FragColor = vec4(color.rgb * dot, color.a);\n"
                + "}");
    }

}
