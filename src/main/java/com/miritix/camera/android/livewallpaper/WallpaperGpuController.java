/*
 * Configures a GLSurfaceView for OpenGL ES 2 with an RGBA_8888 surface and continuous rendering,
 * drawing through a WallpaperRenderer built around the inherited filter. Callers push a new bitmap
 * or reset the renderer, and each change is followed by a render request.
 */
package com.miritix.camera.android.livewallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;

import com.miritix.camera.android.filter.base.GPUImageFilterBase;
import com.miritix.camera.android.log.AppLogger;

public class WallpaperGpuController extends GPUImageFilterBase<WallpaperRenderer> {
    public WallpaperGpuController(Context context, boolean canScale) {
        super(context, canScale);
    }

    public void resumeRender() {
        // The renderer is reset before the render request, so the next frame starts from its reset
        // state.
        renderer.reset();
        requestRender();
    }

    public WallpaperRenderer getRenderer() {
        return renderer;
    }

    @Override
    public void setGLSurfaceView(GLSurfaceView surfaceView) {
        glSurfaceView = surfaceView;
        glSurfaceView.setEGLContextClientVersion(2);
        // The config asks for 8 bits each of red, green, blue and alpha, a 16-bit depth buffer and
        // no stencil buffer. Like the client version, it has to be set before setRenderer, which
        // GLSurfaceView requires.
        glSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        AppLogger.logDebugWithTag("asdfsdf", "mGlSurfaceView.getHolder() : " + glSurfaceView.getHolder());
        glSurfaceView.getHolder().setFormat(PixelFormat.RGBA_8888);
        glSurfaceView.setRenderer(renderer);
        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
    }

    @Override
    public WallpaperRenderer createRenderer(Context context) {
        return new WallpaperRenderer(filter);
    }

    public void setBitmap(final Bitmap bitmap) {
        // Passing false asks the renderer not to recycle the bitmap, so the caller keeps ownership
        // of it.
        renderer.setImageBitmap(bitmap, false);
        requestRender();
    }
}
