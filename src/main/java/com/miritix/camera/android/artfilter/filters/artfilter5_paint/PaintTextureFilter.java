/*
 * Blends the incoming image with a bitmap decoded from a drawable resource, using a fragment
 * shader read from an asset file when the class is loaded. setBitmap does not upload right away:
 * it queues a task with runOnDraw that loads the bitmap into a GL texture on the render pass. On
 * every draw, onDrawArraysPre binds that texture to unit 3 as inputImageTexture2. onDestroy
 * recycles the bitmap and deletes the texture id.
 */
package com.miritix.camera.android.artfilter.filters.artfilter5_paint;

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
 * 将一张图片作为第二纹理，与输入图像混合的滤镜
 */

public class PaintTextureFilter extends AdjustableFilter {

    public PaintTextureFilter(Context ctx, int blendImageId) {
        super("attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                " \n" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "}", filterShader);
		
		// Decoding runs on the constructing thread; only the GL upload is deferred to the queued
		// task.
		bitmap = BitmapFactory.decodeResource(ctx.getResources(), blendImageId);
        setBitmap(bitmap);
	}
	
	@Override
    public void onDestroy() {
        super.onDestroy();
		// The bitmap is recycled only once, and the field is cleared so it can no longer reach
		// setBitmap's guard.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}

        // Resetting to -1 restores the value the upload task checks for before loading.
        GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        textureId = -1;
	}

	@Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        super.onDraw(textureId, cubeBuffer, textureBuffer);
	}

    @Override
    public void onDrawArraysPre() {
        super.onDrawArraysPre();
        // Unit 3 must match both the value given to glUniform1i and the unit made active when the
        // texture was uploaded.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(mGLUniformTexture, 3);
    }

    @Override
    public void onInit() {
        super.onInit();
        // Looked up after super.onInit, which creates the program that getProgram returns.
        mGLUniformTexture = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture2");
    }

	public void setBitmap(final Bitmap bitmap) {
		// A recycled bitmap is ignored and leaves the state unchanged; null clears the field but
		// queues no upload.
		if (bitmap != null && bitmap.isRecycled()) {
			return;
		}
		this.bitmap = bitmap;
		if (bitmap == null) {
			return;
		}
		runOnDraw(new Runnable() {

            @Override
            public void run() {
                // Uploads only while textureId is -1, so a second setBitmap does not replace an
                // existing texture.
                if (textureId == -1) {
                    if (bitmap.isRecycled()) {
                        return;
                    }

                    GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                    textureId = OpenGlUtils.loadTexture(bitmap, -1, false);
                }

            }
        });
	}

    public int mGLUniformTexture;
    /**
     * Read once per class load through the application context, before any instance exists.
     */
    public static String filterShader = ShaderUtils.readAssetFile(CameraApp.getApplication(), "shader/artfilter/filter5/filter4.glsl");

    public Bitmap bitmap;
    public int textureId = -1;
}
