/*
 * A single 3x3 pass that works as an unsharp mask, using only the four diagonal neighbours as its
 * blur.
 */
package com.miritix.camera.android.artfilter.filters.artfilter1_oil;

import android.content.Context;

import com.miritix.camera.android.artfilter.filters.common.ThreeByThreeSamplingFilter;

/**
 * Last pass of the oil style's park group: lifts local detail (the colour against its 3x3 neighbourhood).
 */
public class DetailFilter extends ThreeByThreeSamplingFilter {
    public DetailFilter(Context context) {
        // blur is the mean of the four diagonals, and the output adds half of (centre − blur). A
        // centre of 0.6 over diagonals of 0.4 gives 0.6 + 0.1 = 0.7. On an even area the
        // difference is 0, so the colour passes unchanged. The result is clamped to 0..1 and alpha
        // is untouched.
        super("precision highp float;\n"
                + "varying vec2 textureCoordinate;\n"
                + "varying vec2 topLeftTextureCoordinate;\n"
                + "varying vec2 topRightTextureCoordinate;\n"
                + "varying vec2 bottomLeftTextureCoordinate;\n"
                + "varying vec2 bottomRightTextureCoordinate;\n"
                + "uniform sampler2D inputImageTexture;\n"
                + "void main() {\n"
                + "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
                + "    vec3 blur = (texture2D(inputImageTexture, topLeftTextureCoordinate).rgb\n"
                + "            + texture2D(inputImageTexture, topRightTextureCoordinate).rgb\n"
                + "            + texture2D(inputImageTexture, bottomLeftTextureCoordinate).rgb\n"
                + "            + texture2D(inputImageTexture, bottomRightTextureCoordinate).rgb) * 0.25;\n"
                + "    gl_FragColor = vec4(clamp(color.rgb + (color.rgb - blur) * 0.5, 0.0, 1.0), color.a);\n"
                + "}");
    }
}
