/*
 * Applies a lookup-table image as a second texture and passes saturation, contrast and brightness
 * to the shader on every draw. The table bitmap is decoded from a resource in the constructor and
 * uploaded on the draw thread through runOnDraw. onInit finds the uniform locations,
 * onDrawArraysPre binds the table to unit 3 and sets the three values, and onDestroy recycles the
 * bitmap and deletes the texture.
 */
package com.miritix.camera.android.artfilter.filters.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.artfilter.AdjustableFilter;
import com.miritix.camera.android.filter.encoder.gles.ShaderUtils;
import com.miritix.camera.android.filter.utils.OpenGlUtils;

import java.nio.FloatBuffer;

/**
 * 查找表滤镜，可调节饱和度、对比度和亮度
 */
public class LookupFilter extends AdjustableFilter {
    public static String lookupShader;
    public Bitmap bitmap;
    public int textureId = -1;
    public int textureUniform;
    // 饱和度
    public int saturationUniform;
    // 对比度
    public int contrastUniform;
    // 亮度
    public int brightnessUniform;
    /* Default values */
    public float saturation = 1.0f;
    public float contrast = 1.0f;
    public float brightness = 0;

    static {
        // Loaded once per class from the assets, so the application context must be available
        // before the first instance is built.
        lookupShader = ShaderUtils.readAssetFile(CameraApp.getApplication(), "shader/artfilter/common/lookup_filter.glsl");
    }

    public LookupFilter(Context context, int resourceID) {
        // Defaults: saturation 1.0, contrast 1.0 and brightness 0.1, which replaces the field
        // default of 0.
        this(context, resourceID, 1.0f, 1.0f, 0.1f);
    }

    @Override
    public void setIntensity(int progress) {
        // The slider progress is passed to interpolate with bounds 0.4 and 1.6 and stored as the
        // contrast.
        this.contrast = interpolate(progress, 0.4f, 1.6f);
    }

    @Override
    public float getIntensity() {
        return this.saturation;
    }

    @Override
    public void setSaturation(int progress) {
        // The progress is passed to interpolate with bounds 0.0 and 2.0; the new value reaches the
        // shader at the next draw.
        this.saturation = interpolate(progress, 0.0f, 2.0f);
    }

    @Override
    public float getSaturation() {
        return contrast;
    }

    public LookupFilter(Context context, int resourceID, float saturation, float contrast, float brightness) {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                lookupShader);
        this.saturation = saturation;
        this.contrast = contrast;
        this.brightness = brightness;
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceID);
        setBitmap(bitmap);
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
    }

    @Override
    public void onInit() {
        super.onInit();
        // These locations depend on the program created by super.onInit, so the lookups must
        // follow it.
        textureUniform = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture2");
        saturationUniform = GLES20.glGetUniformLocation(getProgram(), "u_Saturation");
        contrastUniform = GLES20.glGetUniformLocation(getProgram(), "u_Contrast");
        brightnessUniform = GLES20.glGetUniformLocation(getProgram(), "u_Brightness");
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        super.onDraw(textureId, cubeBuffer, textureBuffer);
    }

    @Override
    public void onDrawArraysPre() {
        super.onDrawArraysPre();
        // The table texture uses unit 3 and the sampler is set to the same number; the adjustment
        // values are re-sent every draw, so changes made between frames take effect without
        // re-initialising.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(textureUniform, 3);

        GLES20.glUniform1f(saturationUniform, saturation);
        GLES20.glUniform1f(contrastUniform, contrast);
        GLES20.glUniform1f(brightnessUniform, brightness);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
        GLES20.glDeleteTextures(1, new int[]{
                textureId
        }, 0);
        textureId = -1;

    }

    /**
     * 设置查找表图片，纹理在绘制线程中加载
     *
     * @param bitmap
     */
    public void setBitmap(final Bitmap bitmap) {
        // A recycled bitmap is rejected outright; null clears the field without scheduling an
        // upload.
        if (bitmap != null && bitmap.isRecycled()) {
            return;
        }
        this.bitmap = bitmap;
        if (bitmap == null) {
            return;
        }
        runOnDraw(new Runnable() {
            public void run() {
                // Uploads only while textureId is -1, so a table set after the first upload is
                // kept in the field but not sent to the GPU until onDestroy resets the id.
                if (textureId == -1) {
                    if (!bitmap.isRecycled()) {
                        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                        textureId = OpenGlUtils.loadTexture(bitmap, -1, false);
                    }
                }
            }
        });
    }
}
