/*
 * A single 3x3 pass that takes a weighted grey value of all eight neighbours, applies two 3x3
 * gradient kernels, and blacks out pixels where the combined gradient is large.
 */
package com.miritix.camera.android.artfilter.filters.artfilter2_ring;

import android.content.Context;

import com.miritix.camera.android.artfilter.filters.common.ThreeByThreeSamplingFilter;

/**
 * Final pass of the cartoon style: draws dark outlines where the Sobel edge is strong.
 */
public class RingFinalPassFilter extends ThreeByThreeSamplingFilter {
    public RingFinalPassFilter(Context context) {
        // h is the bottom row minus the top row and v is the right column minus the left, each
        // with its middle sample weighted 2. step(0.3, ...) makes edge exactly 0 or 1, with no
        // blending. A grey jump from 0.2 above to 0.4 below gives h = 4×0.2 = 0.8 and v = 0, and
        // 0.8 ≥ 0.3 turns the pixel black. A jump of only 0.05 gives 0.2, so the colour stays.
        // Alpha is kept.
        super("precision highp float;\n"
                + "varying vec2 textureCoordinate;\n"
                + "varying vec2 leftTextureCoordinate;\n"
                + "varying vec2 rightTextureCoordinate;\n"
                + "varying vec2 topTextureCoordinate;\n"
                + "varying vec2 topLeftTextureCoordinate;\n"
                + "varying vec2 topRightTextureCoordinate;\n"
                + "varying vec2 bottomTextureCoordinate;\n"
                + "varying vec2 bottomLeftTextureCoordinate;\n"
                + "varying vec2 bottomRightTextureCoordinate;\n"
                + "uniform sampler2D inputImageTexture;\n"
                + "const vec3 W = vec3(0.2125, 0.7154, 0.0721);\n"
                + "float lum(vec2 c) { return dot(texture2D(inputImageTexture, c).rgb, W); }\n"
                + "void main() {\n"
                + "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
                + "    float h = -lum(topLeftTextureCoordinate) - 2.0 * lum(topTextureCoordinate) - lum(topRightTextureCoordinate)\n"
                + "            + lum(bottomLeftTextureCoordinate) + 2.0 * lum(bottomTextureCoordinate) + lum(bottomRightTextureCoordinate);\n"
                + "    float v = -lum(bottomLeftTextureCoordinate) - 2.0 * lum(leftTextureCoordinate) - lum(topLeftTextureCoordinate)\n"
                + "            + lum(bottomRightTextureCoordinate) + 2.0 * lum(rightTextureCoordinate) + lum(topRightTextureCoordinate);\n"
                + "    float edge = step(0.3, length(vec2(h, v)));\n"
                + "    gl_FragColor = vec4(color.rgb * (1.0 - edge), color.a);\n"
                + "}");
    }
}
