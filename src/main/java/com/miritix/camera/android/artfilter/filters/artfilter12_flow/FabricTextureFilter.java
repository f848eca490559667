/*
 * Supplies a second image, decoded from a drawable resource, to a shader read from an asset,
 * alongside the incoming frame. The bitmap is decoded in the constructor, but its GL texture is
 * created later by a task queued with runOnDraw. onDrawArraysPre then binds that texture to unit 3
 * and points the second sampler uniform at it. onDestroy recycles the bitmap, deletes the texture
 * and resets the id to -1.
 */
package com.miritix.camera.android.artfilter.filters.artfilter12_flow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.filter.encoder.gles.ShaderUtils;
import com.miritix.camera.android.filter.utils.OpenGlUtils;

import java.nio.FloatBuffer;

/**
 * 给原图上布纹的效果
 */

public class FabricTextureFilter extends GPUImageFilter {

    public static String fabricShader = ShaderUtils.readAssetFile(CameraApp.getApplication(), "shader/artfilter/filter12/filter3.glsl");

    public int inputTextureLocation;
    public Bitmap bitmap;
    /**
     * -1 means no texture has been uploaded yet. The upload task only creates a texture while the
     * id holds this value, so a later setBitmap keeps the first texture.
     */
    public int textureId = -1;

    public FabricTextureFilter(Context context, int resId) {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                fabricShader);
        setBitmap(BitmapFactory.decodeResource(context.getResources(), resId));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The isRecycled check stops a second onDestroy from recycling the same bitmap twice.
        if(bitmap!=null && !bitmap.isRecycled()){
            bitmap.recycle();
            bitmap = null;
        }
        // The id goes back to -1 so that a later upload would create a new texture.
        int[] textures = new int[]{textureId};
        GLES20.glDeleteTextures(1, textures, 0);
        textureId = -1;
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        super.onDraw(textureId, cubeBuffer, textureBuffer);
    }

    @Override
    public void onDrawArraysPre() {
        super.onDrawArraysPre();
        // The sampler uniform receives the unit index 3, not the texture id, so it must match the
        // unit activated here.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(inputTextureLocation, 3);
    }

    @Override
    public void onInit() {
        super.onInit();
        inputTextureLocation = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture2");

    }

    @Override
    public void onInitialized() {
        super.onInitialized();
    }

    public void setBitmap(final Bitmap bitmap) {
        // A recycled bitmap is rejected and leaves the previous one in place. Null is stored, but
        // no upload is scheduled for it.
        if (bitmap != null && bitmap.isRecycled()) {
            return;
        }
        this.bitmap = bitmap;
        if (bitmap == null) {
            return;
        }
        // GL calls are only valid on the thread that owns the context, so the upload is queued to
        // run before a later draw instead of running here.
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                if (textureId == -1) {
                    // This is checked again inside the task because the bitmap may be recycled
                    // between queueing and running, for example by onDestroy.
                    if (!bitmap.isRecycled()) {
                        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                        textureId = OpenGlUtils.loadTexture(bitmap, -1, false);
                    }
                }

            }
        });
    }
}
