/*
 * Samples a second texture, decoded from a paper drawable, alongside the input image in a fragment
 * shader read from an asset. The bitmap is held in lookupBitmap and uploaded to GL inside a
 * runOnDraw task rather than in the constructor. onInit looks up the second sampler's location,
 * and each draw binds the uploaded texture to unit 3 before the shader runs. onDestroy recycles
 * the bitmap and deletes the texture.
 */
package com.miritix.camera.android.artfilter.filters.artfilter8_grain;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.filter.encoder.gles.ShaderUtils;
import com.miritix.camera.android.filter.utils.OpenGlUtils;
import com.sq.magic.camera.R;

/**
 * 噪点
 */
public class GrainPaperLookupFilter extends GPUImageFilter {
    public int lookupTextureUniform;
    /**
     * -1 means no texture has been uploaded; the setBitmap task uploads only while it is -1, so
     * later bitmaps are ignored until onDestroy resets it.
     */
    public int lookupTextureId = -1;
    public Bitmap lookupBitmap;      //图案 bitmap
    /**
     * Static, so the asset is read once per class load through the application context, not the
     * constructor's context.
     */
    public static String filterShaderSource = ShaderUtils.readAssetFile(
            CameraApp.getApplication(), "shader/artfilter/filter3/filter11.glsl");

    public GrainPaperLookupFilter(Context context) {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                filterShaderSource);
        setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.artfilter3_lookup_paper));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (lookupBitmap != null && !lookupBitmap.isRecycled()) {
            lookupBitmap.recycle();
            lookupBitmap = null;
        }
        GLES20.glDeleteTextures(1, new int[]{lookupTextureId}, 0);
        // Resetting to -1 lets a later setBitmap task upload a new texture.
        lookupTextureId = -1;
    }

    @Override
    public void onDrawArraysPre() {
        super.onDrawArraysPre();
        //绑定噪点
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        // Unit 3 here and the value 3 given to the sampler uniform must stay in step, or the
        // shader samples a different unit.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, lookupTextureId);
        GLES20.glUniform1i(lookupTextureUniform, 3);
    }

    @Override
    public void onInit() {
        super.onInit();
        lookupTextureUniform = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture2");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
    }

    public void setBitmap(final Bitmap bitmap) {
        // A recycled bitmap is rejected and leaves lookupBitmap unchanged; null clears
        // lookupBitmap but queues no upload.
        if (bitmap != null && bitmap.isRecycled()) {
            return;
        }
        lookupBitmap = bitmap;
        if (bitmap == null) {
            return;
        }
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                if (lookupTextureId == -1) {
                    // Checked again inside the task because the bitmap can be recycled, for
                    // example by onDestroy, between queuing and running.
                    if (bitmap.isRecycled()) {
                        return;
                    }
                    //绑定
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                    lookupTextureId = OpenGlUtils.loadTexture(bitmap, -1, false);
                }
            }
        });
    }
}
