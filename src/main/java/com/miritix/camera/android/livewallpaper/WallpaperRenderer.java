/*
 * Extends an image filter session so that it remembers the last usable bitmap it was given. Each
 * time the GL surface is created, that bitmap is uploaded again as a texture before the filter is
 * initialized, because a new EGL context does not keep textures from an earlier one.
 */
package com.miritix.camera.android.livewallpaper;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.filter.image.ImageFilterSession;
import com.miritix.camera.android.filter.utils.OpenGlUtils;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class WallpaperRenderer extends ImageFilterSession {

    /**
     * Holds only a non-null, non-recycled bitmap. A null or recycled bitmap leaves the previous
     * value in place, but it is still passed on to the superclass.
     */
    public Bitmap currentBitmap;

    public WallpaperRenderer(GPUImageFilter imageFilter) {
        super(imageFilter);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap, boolean recycle) {
        if (bitmap != null && !bitmap.isRecycled())
            currentBitmap = bitmap;
        super.setImageBitmap(bitmap, recycle);
    }

    @Override
    public void release() {
        super.release();
    }

    public final void uploadBitmapTexture() {
        if (currentBitmap != null && !currentBitmap.isRecycled()) {
            // Stores the new texture id in the inherited textureId field. If no usable bitmap is
            // held, the field is left untouched.
            textureId = OpenGlUtils.loadTexture(currentBitmap, -1, false);
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        super.onDrawFrame(gl);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        super.onSurfaceChanged(gl, width, height);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // The texture upload and filter.init run here because this callback runs on the GL thread
        // once a context exists, and again whenever the context is recreated.
        uploadBitmapTexture();
        GLES20.glClearColor(0, 0, 0, 1);
        // Depth testing is switched off because the image is drawn as a single flat layer.
        GLES20.glDisable(GL10.GL_DEPTH_TEST);
        filter.init();
    }

    public void setOffset(float xOffset, float yOffset) {

    }
}
