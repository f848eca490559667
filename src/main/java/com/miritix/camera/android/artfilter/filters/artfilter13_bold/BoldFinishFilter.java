/*
 * A single 3x3 pass whose shader compares each pixel with its four edge neighbours, whose
 * coordinates the base class supplies.
 */
package com.miritix.camera.android.artfilter.filters.artfilter13_bold;

import android.content.Context;

import com.miritix.camera.android.artfilter.filters.common.ThreeByThreeSamplingFilter;

/**
 * Final pass of the bold style: sharpens the strokes with a 3x3 kernel.
 */
public class BoldFinishFilter extends ThreeByThreeSamplingFilter {
    public BoldFinishFilter(Context context) {
        // Output is 2×centre − 0.25×(sum of the four neighbours), clamped to 0..1. A flat area of
        // 0.4 gives 0.8 − 0.4 = 0.4, so it is unchanged. A centre of 0.6 among neighbours of 0.4
        // gives 1.2 − 0.4 = 0.8, so a bright stroke gets brighter. Alpha is kept.
        super("precision highp float;\n"
                + "varying vec2 textureCoordinate;\n"
                + "varying vec2 leftTextureCoordinate;\n"
                + "varying vec2 rightTextureCoordinate;\n"
                + "varying vec2 topTextureCoordinate;\n"
                + "varying vec2 bottomTextureCoordinate;\n"
                + "uniform sampler2D inputImageTexture;\n"
                + "void main() {\n"
                + "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
                + "    vec3 around = texture2D(inputImageTexture, leftTextureCoordinate).rgb\n"
                + "            + texture2D(inputImageTexture, rightTextureCoordinate).rgb\n"
                + "            + texture2D(inputImageTexture, topTextureCoordinate).rgb\n"
                + "            + texture2D(inputImageTexture, bottomTextureCoordinate).rgb;\n"
                + "    gl_FragColor = vec4(clamp(color.rgb * 2.0 - around * 0.25, 0.0, 1.0), color.a);\n"
                + "}");
    }
}
