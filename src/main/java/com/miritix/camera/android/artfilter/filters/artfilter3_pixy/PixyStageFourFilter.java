/*
 * A single pass with the plain vertex shader that tones the image and darkens it by distance from
 * the centre.
 */
package com.miritix.camera.android.artfilter.filters.artfilter3_pixy;

import android.content.Context;

import com.miritix.camera.android.filter.core.GPUImageFilter;

/**
 * Last pass of the retro style: a sepia tone darkened towards the corners.
 */
public class PixyStageFourFilter extends GPUImageFilter {
    public PixyStageFourFilter(Context context) {
        // Half of each colour is replaced by a tint of its grey value. Darkening starts at a
        // distance of 0.4 from the centre in texture units and reaches 50% at 0.8. A corner
        // (distance ≈ 0.707) gets smoothstep ≈ 0.86, so it comes out about 43% darker.
        super(NO_FILTER_VERTEX_SHADER, "precision highp float;\n"
                + "varying vec2 textureCoordinate;\n"
                + "uniform sampler2D inputImageTexture;\n"
                + "void main() {\n"
                + "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
                + "    float l = dot(color.rgb, vec3(0.299, 0.587, 0.114));\n"
                + "    vec3 sepia = mix(color.rgb, l * vec3(1.07, 0.74, 0.43), 0.5);\n"
                + "    float d = distance(textureCoordinate, vec2(0.5));\n"
                + "    gl_FragColor = vec4(sepia * (1.0 - smoothstep(0.4, 0.8, d) * 0.5), color.a);\n"
                + "}");
    }

}
