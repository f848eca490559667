/*
 * Maps each colour through a lookup table held as the second input texture on unit 3, blended with
 * the original by intensity. setBitmap keeps the table bitmap and queues its upload for the draw
 * thread. onDrawArraysPre binds the table through the parent, then sets intensity. onDestroy frees
 * the texture so a later setBitmap starts from no texture.
 */
package com.miritix.camera.android.filter.core;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.miritix.camera.android.filter.utils.OpenGlUtils;

/**
 * Colour lookup through a 512x512 table (the second input), mixed with the input by intensity;
 * GPUImage's shader.
 */
public class GPUImageLookupFilter extends GPUImageTwoInputFilter {
    public int intensityLocation;
    /**
     * Held so the table bitmap stays reachable after the upload is queued.
     */
    public Bitmap bitmap;

    public GPUImageLookupFilter() {
        super(NO_FILTER_VERTEX_SHADER, jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter.LOOKUP_FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        intensityLocation = GLES20.glGetUniformLocation(getProgram(), "intensity");
    }

    @Override
    public void onDrawArraysPre() {
        super.onDrawArraysPre();
        // The parent must run first: it binds the table to unit 3 before the shader reads it.
        GLES20.glUniform1f(intensityLocation, getIntensity());
    }

    @Override
    public boolean isSupportIntensity() {
        return true;
    }

    /** The table is uploaded on the draw thread; a recycled bitmap is ignored. */
    public void setBitmap(final Bitmap bitmap) {
        // Null and recycled bitmaps are ignored, so the previous table stays in use.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        this.bitmap = bitmap;
        // GL calls must run on the thread that owns the context, so the upload is queued rather
        // than done here.
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // Checked again because the bitmap can be recycled between setBitmap and the
                // queued run.
                if (!bitmap.isRecycled()) {
                    // Frees the previous table first, so calling setBitmap repeatedly does not
                    // pile up textures.
                    if (mFilterSourceTexture2 != OpenGlUtils.NO_TEXTURE) {
                        GLES20.glDeleteTextures(1, new int[]{mFilterSourceTexture2}, 0);
                    }
                    // Unit 3 is the unit the parent binds and points inputImageTexture2 at.
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                    mFilterSourceTexture2 = OpenGlUtils.loadTexture(bitmap, OpenGlUtils.NO_TEXTURE, false);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resetting to NO_TEXTURE makes a later upload skip deleting a texture that is already
        // gone.
        GLES20.glDeleteTextures(1, new int[]{mFilterSourceTexture2}, 0);
        mFilterSourceTexture2 = OpenGlUtils.NO_TEXTURE;
    }
}
