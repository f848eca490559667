/*
 * Runs a two-input shader whose second input is a bitmap decoded from a resource at construction.
 * The bitmap becomes a GL texture later, on the draw thread through runOnDraw. Each draw binds
 * that texture to unit 3 for the sampler inputImageTexture2. onDestroy recycles the bitmap and
 * deletes the texture.
 */
package com.miritix.camera.android.artfilter.filters.artfilter9_scribble;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.filter.encoder.gles.ShaderUtils;
import com.miritix.camera.android.filter.utils.OpenGlUtils;

import java.nio.FloatBuffer;

public class ScribbleFilter extends GPUImageFilter {
    public static String shaderPath ;
    public Bitmap bitmap;
    public int textureId = -1;
    public int textureUniform;

    static {
        // Read once when the class loads, so the application returned by CameraApp.getApplication
        // must exist before the first ScribbleFilter is created.
        shaderPath = ShaderUtils.readAssetFile(CameraApp.getApplication(), "shader/artfilter/filter9/filter8.glsl");
    }

    public ScribbleFilter(Context context, int resourceID) {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                shaderPath);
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
        textureUniform = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture2");
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        super.onDraw(textureId, cubeBuffer, textureBuffer);
    }

    @Override
    public void onDrawArraysPre() {
        super.onDrawArraysPre();
        // Binds the second image to texture unit 3 and points the sampler at that same unit
        // number; the unit passed to glActiveTexture and the value given to glUniform1i must
        // match.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(textureUniform, 3);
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
     * 设置第二输入纹理的图片，纹理在绘制线程中加载
     *
     * @param bitmap
     */
    public void setBitmap(final Bitmap bitmap) {
        // A recycled bitmap is ignored and leaves the current one in place; null clears the field
        // but schedules no upload.
        if (bitmap != null && bitmap.isRecycled()) {
            return;
        }
        this.bitmap = bitmap;
        if (bitmap == null) {
            return;
        }
        runOnDraw(new Runnable() {
            public void run() {
                // The upload happens only while textureId is -1, so once a texture exists a later
                // bitmap is stored but not uploaded; onDestroy resets the id to -1.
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
