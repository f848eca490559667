/*
 * Soft-light blends a single colour over the picture, with the colour's alpha setting the strength
 * and the picture's own alpha kept. The colour array is uploaded as a vec4 before every draw, so
 * changing its elements shows on the next frame.
 */
package com.miritix.camera.android.filter.core;

import android.opengl.GLES20;

/**
 * Soft-light blend of one colour {r, g, b, a} (0..1) over the picture; a is the strength.
 */
public class GPUImageSoftLightColorBlendFilter extends GPUImageFilter {
    /**
     * A channel of 0.5 leaves the base unchanged: (1 − 1)·b² + 1·b = b. A channel of 1.0
     * brightens: base 0.5 gives −0.25 + 1.0 = 0.75. blendColor.a then mixes from base (0) to that
     * result (1).
     */
    public static final String SOFT_LIGHT_COLOR_FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform highp vec4 blendColor;\n"
            + "void main()\n"
            + "{\n"
            + "    highp vec4 base = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    highp vec3 soft = (1.0 - 2.0 * blendColor.rgb) * base.rgb * base.rgb + 2.0 * blendColor.rgb * base.rgb;\n"
            + "    gl_FragColor = vec4(mix(base.rgb, soft, blendColor.a), base.a);\n"
            + "}";

    public float[] color;
    public int colorLocation;

    public GPUImageSoftLightColorBlendFilter(float[] color) {
        super(NO_FILTER_VERTEX_SHADER, SOFT_LIGHT_COLOR_FRAGMENT_SHADER);
        this.color = color;
    }

    @Override
    public void onInit() {
        super.onInit();
        colorLocation = GLES20.glGetUniformLocation(getProgram(), "blendColor");
    }

    @Override
    public void onDrawArraysPre() {
        // color must hold at least four values; the fourth is the strength.
        GLES20.glUniform4f(colorLocation, color[0], color[1], color[2], color[3]);
    }
}
