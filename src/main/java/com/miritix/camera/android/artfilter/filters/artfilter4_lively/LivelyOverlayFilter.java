/*
 * Draws its input together with a second texture made from a drawable, bound as inputImageTexture2
 * on unit 3, using the filter8.glsl fragment shader held in a static field. The constructor
 * decodes the resource and hands it to setBitmap, which queues the upload through runOnDraw so the
 * texture is created at a later draw rather than in the constructor. onDrawArraysPre binds that
 * texture on each draw, and onDestroy deletes it.
 */
package com.miritix.camera.android.artfilter.filters.artfilter4_lively;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.artfilter.AdjustableFilter;
import com.miritix.camera.android.filter.encoder.gles.ShaderUtils;
import com.miritix.camera.android.filter.utils.OpenGlUtils;

import java.nio.FloatBuffer;

public class LivelyOverlayFilter extends AdjustableFilter {

    public static String overlayShader = ShaderUtils.readAssetFile(CameraApp.getApplication(), "shader/artfilter/filter4/filter8.glsl");

    /**
     * Location of inputImageTexture2, looked up in onInit after the parent has set up the program.
     */
    public int textureUniform;
    public Bitmap bitmap;
    /**
     * Stays -1 until the queued upload runs; the upload happens only while it is -1.
     */
    public int textureId = -1;

    public LivelyOverlayFilter(Context context, int bitmapResId) {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                overlayShader);
        setBitmap(BitmapFactory.decodeResource(context.getResources(), bitmapResId));
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        super.onDraw(textureId, cubeBuffer, textureBuffer);
    }

    @Override
    public void onDrawArraysPre() {
        super.onDrawArraysPre();
        // Parent setup runs first, then the bitmap texture is bound to unit 3 and the sampler is
        // pointed at it.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(textureUniform, 3);
    }

    @Override
    public void onInit() {
        super.onInit();
        textureUniform = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture2");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resetting to -1 lets a later setBitmap upload a fresh texture.
        if (textureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            textureId = -1;
        }
    }

    public void setBitmap(Bitmap bitmap) {
        // A recycled bitmap is ignored and the field keeps its old value; null is stored but
        // queues nothing and leaves any uploaded texture in place.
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
                // Once a texture exists, a newer bitmap is stored but not uploaded, so only the
                // first one reaches the GPU until onDestroy resets textureId.
                if (textureId == -1) {
                    // Checked again because the bitmap can be recycled between scheduling and the
                    // draw that runs this.
                    if (bitmap.isRecycled()) {
                        return;
                    }
                    // Unit 3 is made active first, the same unit onDrawArraysPre binds to.
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                    textureId = OpenGlUtils.loadTexture(bitmap, -1, false);
                }
            }
        });
    }
}
