/*
 * Blends a lookup image decoded from a drawable onto its input using the water lookup shader from
 * assets. setBitmap keeps the bitmap and queues its upload to the GL thread, onInit finds the
 * inputImageTexture2 sampler, and each draw binds the texture on unit 3. Teardown happens at once:
 * onDestroy deletes the texture, then recycles and drops the bitmap.
 */
package com.miritix.camera.android.artfilter.filters.artfilter11_waterfilter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.artfilter.AdjustableFilter;
import com.miritix.camera.android.filter.encoder.gles.ShaderUtils;
import com.miritix.camera.android.filter.utils.OpenGlUtils;

public class WaterLookupFilter extends AdjustableFilter {
    public static String waterLookupShader = ShaderUtils.readAssetFile(
            CameraApp.getApplication(), "shader/artfilter/waterfilter/water_lookup.glsl");
    /**
     * -1 until the queued upload runs, and set back to -1 by onDestroy.
     */
    public int lookupTextureId = -1;
    public int lookupTextureLocation;
    public Bitmap lookupBitmap;

    public WaterLookupFilter(Context contextParam, int resourceId) {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                WaterLookupFilter.waterLookupShader);
        this.setBitmap(BitmapFactory.decodeResource(contextParam.getResources(), resourceId));
    }

    @Override
    public void onDrawArraysPre() {
        super.onDrawArraysPre();
        // The lookup bitmap is bound to texture unit 3
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.lookupTextureId);
        GLES20.glUniform1i(this.lookupTextureLocation, 3);
    }

    @Override
    public void onInit() {
        super.onInit();
        this.lookupTextureLocation = GLES20.glGetUniformLocation(this.getProgram(), "inputImageTexture2");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.lookupTextureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{this.lookupTextureId}, 0);
            this.lookupTextureId = -1;
        }
        // If onDestroy runs before the queued upload, the runnable later finds the bitmap recycled
        // and skips the upload.
        if (this.lookupBitmap != null && !this.lookupBitmap.isRecycled()) {
            this.lookupBitmap.recycle();
        }
        this.lookupBitmap = null;
    }

    public void setBitmap(final Bitmap bitmap) {
        // A recycled bitmap is ignored and the field keeps its old value; null clears the field
        // and queues nothing.
        if (bitmap == null || !bitmap.isRecycled()) {
            this.lookupBitmap = bitmap;
            if (bitmap == null) {
                return;
            }
            this.runOnDraw(new Runnable() {
                @Override
                public void run() {
                    // Uploads only while no texture exists, so a second setBitmap after the first
                    // upload leaves the old texture in use.
                    if (WaterLookupFilter.this.lookupTextureId == -1) {
                        if (bitmap.isRecycled()) {
                            return;
                        }
                        // Unit 3 is made active before loading, the same unit onDrawArraysPre
                        // binds for sampling.
                        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                        WaterLookupFilter.this.lookupTextureId = OpenGlUtils.loadTexture(bitmap, -1, false);
                    }
                }
            });
        }
    }
}
