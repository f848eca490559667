/*
 * Single-pass filter that passes output size, a radius and a spacing to its shader, and can be
 * told to draw into a specific framebuffer instead of whichever one the caller has bound.
 */
package com.miritix.camera.android.artfilter.filters.common;

import android.content.Context;
import android.opengl.GLES20;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.artfilter.AdjustableFilter;
import com.miritix.camera.android.filter.encoder.gles.ShaderUtils;

import java.nio.FloatBuffer;

public class RadiusSpacingFilter extends AdjustableFilter {
    public static String shaderPath;
    public int sizeUniform;
    public int radiusUniform;
    public int spacingUniform;
    public float radius;
    public float spacing;

    static {
        // Shader source read from the assets once when the class loads.
        shaderPath = ShaderUtils.readAssetFile(CameraApp.getApplication(), "shader/artfilter/common/insteadExtension.glsl");
    }

    public RadiusSpacingFilter(Context context) {
        // Default radius and spacing, used by DualStageGroup's middle pass.
        this(context, 8e-45f, 1.0f);
    }

    public RadiusSpacingFilter(Context context, float radius, float spacing) {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                shaderPath);
        this.radius = radius;
        this.spacing = spacing;
    }

    public void setOutputFramebuffer(int outputFramebuffer) {
        // Stored in an inherited field; onDraw binds it when it is not -1.
        mArtFilterLastOutputFramBufferId = outputFramebuffer;
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
    }

    @Override
    public void onInit() {
        super.onInit();
        sizeUniform = GLES20.glGetUniformLocation(mGLProgId, "u_Size");
        radiusUniform = GLES20.glGetUniformLocation(mGLProgId, "u_Radius");
        spacingUniform = GLES20.glGetUniformLocation(mGLProgId, "u_Spacing");
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // 指定了输出帧缓冲时先绑定它
        if (mArtFilterLastOutputFramBufferId != -1) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mArtFilterLastOutputFramBufferId);
        }
        super.onDraw(textureId, cubeBuffer, textureBuffer);
    }

    @Override
    public void onDrawArraysPre() {
        super.onDrawArraysPre();
        // Radius and spacing are fixed after construction, while the size follows the current
        // output size and is re-sent every draw.
        GLES20.glUniform2f(sizeUniform, getOutputWidth(), getOutputHeight());
        GLES20.glUniform1f(radiusUniform, radius);
        GLES20.glUniform1f(spacingUniform, spacing);
    }
}
