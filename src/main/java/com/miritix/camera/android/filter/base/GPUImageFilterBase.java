/*
 * Wires a GLSurfaceView to one renderer made by the subclass. setGLSurfaceView sets up an RGBA8888
 * GLES 2 surface that draws only on request. setFilter hands a new filter to the renderer's queue
 * and asks for a frame, and onDestroy frees the renderer's filter on the GL thread.
 */
package com.miritix.camera.android.filter.base;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;

import com.miritix.camera.android.filter.core.GPUImageFilter;

/**
 * Owns one renderer (made by the subclass) and the GLSurfaceView it draws on.
 */
public abstract class GPUImageFilterBase<T extends GLConstants> {
    public enum ScaleType {
        CENTER_INSIDE, CENTER_CROP, FIT_CENTER
    }

    public final Context context;
    /** The renderer; renderer is the same object. */
    public T glRenderer;
    public T renderer;
    public GLSurfaceView glSurfaceView;
    public GPUImageFilter defaultFilter;
    public GPUImageFilter filter;

    /**
     * createRenderer is called from this constructor, before a subclass's own field initializers
     * have run, so it cannot rely on them.
     */
    public GPUImageFilterBase(Context context, boolean canScale) {
        this.context = context;
        defaultFilter = new GPUImageFilter();
        filter = defaultFilter;
        ensureRenderer();
    }

    public abstract T createRenderer(Context context);

    public void ensureRenderer() {
        if (glRenderer == null) {
            glRenderer = createRenderer(context);
            renderer = glRenderer;
        }
    }

    public void setGLSurfaceView(GLSurfaceView surfaceView) {
        glSurfaceView = surfaceView;
        glSurfaceView.setEGLContextClientVersion(2);
        // 8 bits each for red, green, blue and alpha, a 16-bit depth buffer and no stencil buffer.
        glSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        glSurfaceView.getHolder().setFormat(PixelFormat.RGBA_8888);
        glSurfaceView.setRenderer(glRenderer);
        // Frames are drawn only when requestRender is called, so every visible change must be
        // followed by one.
        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        glSurfaceView.requestRender();
    }

    public void requestRender() {
        // Does nothing before setGLSurfaceView has been called.
        if (glSurfaceView != null) {
            glSurfaceView.requestRender();
        }
    }

    /** Stops drawing until the renderer is reset. */
    public void pauseRender() {
        glRenderer.active = false;
    }

    /** Switches to filter; with keepOld the previous filter is not destroyed. */
    public void setFilter(GPUImageFilter filter, boolean keepOld) {
        GPUImageFilter oldFilter = this.filter;
        this.filter = filter;
        // With keepOld the old filter is passed as keep and survives the switch; otherwise keep is
        // null and the GL thread destroys it. this.filter changes at once, but the renderer's
        // filter changes only when the queued switch runs.
        glRenderer.switchFilter(filter, keepOld ? oldFilter : null);
        requestRender();
    }

    public void onDestroy() {
        if (glSurfaceView != null) {
            // queueEvent runs the destroy on the GL thread, where programs can be deleted; without
            // a view nothing is destroyed.
            glSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    glRenderer.destroy();
                }
            });
        }
    }
}
