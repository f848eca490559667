/*
 * Draws the picture sharp inside a circle and box-blurred outside it, fading between the two, with
 * the circle kept round on screens of any shape. onInit looks up the uniform locations once the
 * program exists. onDrawArraysPre uploads the public fields before every draw, so a changed field
 * shows on the next frame without reinitialising. copyFrom builds a second, independent filter
 * with the same settings, since the circle centre is a mutable PointF.
 */
package com.miritix.camera.android.filter.core;

import android.graphics.PointF;
import android.opengl.GLES20;

/**
 * Blurs the picture outside a sharp circle (excludeCirclePoint, excludeCircleRadius, in texture
 * coordinates), fading over excludeBlurSize; blurSize is the blur step in pixels.
 */
public class GPUImageGaussianSelectiveBlurFilter extends GPUImageFilter {
    /** Shared start of the blur shaders: the sharp colour and a 5x5 box blur texelStep apart. */
    public static final String BLUR_HEAD = "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform highp vec2 texelStep;\n"
            + "highp vec4 blurred()\n"
            + "{\n"
            + "    highp vec4 blur = vec4(0.0);\n"
            + "    for (int x = -2; x <= 2; x++) {\n"
            + "        for (int y = -2; y <= 2; y++) {\n"
            + "            blur += texture2D(inputImageTexture, textureCoordinate + vec2(float(x), float(y)) * texelStep);\n"
            + "        }\n"
            + "    }\n"
            + "    return blur / 25.0;\n"
            + "}\n";
    /**
     * The sharp colour is mixed towards the blur by smoothstep over the distance from the centre.
     * With radius 0.25 and excludeBlurSize 0.1, a point 0.15 or closer stays sharp, 0.25 or beyond
     * is fully blurred, and 0.2 is half and half. The blur is the plain average of 25 samples, so
     * a larger blurSize spreads them out without adding samples.
     */
    public static final String SELECTIVE_BLUR_FRAGMENT_SHADER = BLUR_HEAD
            + "uniform highp vec2 excludeCirclePoint;\n"
            + "uniform highp float excludeCircleRadius;\n"
            + "uniform highp float excludeBlurSize;\n"
            + "uniform highp float aspectRatio;\n"
            + "void main()\n"
            + "{\n"
            + "    highp vec4 sharp = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    highp vec4 blur = blurred();\n"
            + "    highp vec2 p = vec2(textureCoordinate.x, (textureCoordinate.y - 0.5) * aspectRatio + 0.5);\n"
            + "    highp vec2 c = vec2(excludeCirclePoint.x, (excludeCirclePoint.y - 0.5) * aspectRatio + 0.5);\n"
            + "    highp float d = distance(p, c);\n"
            + "    gl_FragColor = mix(sharp, blur, smoothstep(excludeCircleRadius - excludeBlurSize, excludeCircleRadius, d));\n"
            + "}";

    /**
     * Blur step in output pixels; it is turned into texture units in onDrawArraysPre.
     */
    public float blurSize = 1.0f;
    public PointF excludeCirclePoint = new PointF(0.5f, 0.5f);
    public float excludeCircleRadius = 0.25f;
    public float excludeBlurSize = 0.1f;
    public int texelStepLocation;
    public int pointLocation;
    public int radiusLocation;
    public int excludeBlurSizeLocation;
    public int aspectRatioLocation;

    public GPUImageGaussianSelectiveBlurFilter() {
        super(NO_FILTER_VERTEX_SHADER, SELECTIVE_BLUR_FRAGMENT_SHADER);
    }

    /** A new filter with the same settings, for a second render of the same picture. */
    public static GPUImageGaussianSelectiveBlurFilter copyFrom(GPUImageGaussianSelectiveBlurFilter source) {
        // The constructor gives fresh uniform locations, so only the settings are copied; the copy
        // still needs its own onInit.
        GPUImageGaussianSelectiveBlurFilter copy = new GPUImageGaussianSelectiveBlurFilter();
        copy.blurSize = source.blurSize;
        // A new PointF, so moving the source's centre later does not move the copy's.
        copy.excludeCirclePoint = new PointF(source.excludeCirclePoint.x, source.excludeCirclePoint.y);
        copy.excludeCircleRadius = source.excludeCircleRadius;
        copy.excludeBlurSize = source.excludeBlurSize;
        return copy;
    }

    @Override
    public void onInit() {
        super.onInit();
        // Locations belong to this program, so they are only valid after super.onInit has built
        // it.
        texelStepLocation = GLES20.glGetUniformLocation(getProgram(), "texelStep");
        pointLocation = GLES20.glGetUniformLocation(getProgram(), "excludeCirclePoint");
        radiusLocation = GLES20.glGetUniformLocation(getProgram(), "excludeCircleRadius");
        excludeBlurSizeLocation = GLES20.glGetUniformLocation(getProgram(), "excludeBlurSize");
        aspectRatioLocation = GLES20.glGetUniformLocation(getProgram(), "aspectRatio");
    }

    @Override
    public void onDrawArraysPre() {
        // Pixels to texture units: blurSize 2 on a 1000-pixel-wide output gives an x step of
        // 0.002, so the samples reach 4 pixels either side.
        GLES20.glUniform2f(texelStepLocation, blurSize / getOutputWidth(), blurSize / getOutputHeight());
        GLES20.glUniform2f(pointLocation, excludeCirclePoint.x, excludeCirclePoint.y);
        GLES20.glUniform1f(radiusLocation, excludeCircleRadius);
        GLES20.glUniform1f(excludeBlurSizeLocation, excludeBlurSize);
        // Height over width, for example 1920 / 1080 ≈ 1.78; the shader scales y distances by it
        // so both axes are measured in widths and the circle stays round.
        GLES20.glUniform1f(aspectRatioLocation, (float) getOutputHeight() / getOutputWidth());
    }

    public void setBlurSize(float blurSize) {
        this.blurSize = blurSize;
    }
}
