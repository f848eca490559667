package com.miritix.camera.android.artfilter.filters.artfilter1_oil;

import android.content.Context;
import android.opengl.GLES20;

import com.miritix.camera.android.filter.core.GPUImageFilter;

/**
 * Last pass of the oil style's park group: lifts local detail (the colour against its 3x3 neighbourhood).
 */
public class DetailFilter extends GPUImageFilter {
    public int texelWidthUniform;
    public int texelHeightUniform;

    public DetailFilter(Context context) {
        super(jp.co.cyberagent.android.gpuimage.filter.GPUImage3x3TextureSamplingFilter.THREE_X_THREE_TEXTURE_SAMPLING_VERTEX_SHADER, "precision highp float;\n"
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

    @Override
    public void onInit() {
        super.onInit();
        texelWidthUniform = GLES20.glGetUniformLocation(getProgram(), "texelWidth");
        texelHeightUniform = GLES20.glGetUniformLocation(getProgram(), "texelHeight");
    }

    @Override
    public void onDrawArraysPre() {
        GLES20.glUniform1f(texelWidthUniform, 1.0f / getOutputWidth());
        GLES20.glUniform1f(texelHeightUniform, 1.0f / getOutputHeight());
    }
}
