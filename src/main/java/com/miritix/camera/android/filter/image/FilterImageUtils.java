/*
 * Shows one image through a filter on a GLSurfaceView, and renders bitmaps through filters
 * offscreen. The shown path goes through one ImageFilterSession used as the view's renderer:
 * setters change it and queue GL work for the draw thread, then ask for a redraw. The offscreen
 * path builds a separate EGL display, context and pbuffer per call, drives a new session by hand,
 * reads the pixels back and tears everything down. After an offscreen render of the shown filter,
 * that filter is set on the shown session again.
 */
package com.miritix.camera.android.filter.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLSurfaceView;

import com.miritix.camera.android.filter.base.GPUImageFilterBase;
import com.miritix.camera.android.filter.camera.CaptureListener;
import com.miritix.camera.android.filter.core.GPUImageFilter;

import java.util.List;

/**
 * Shows one image through a filter on a GLSurfaceView, and renders bitmaps through filters
 * offscreen (an EGL pbuffer of the bitmap's size, read back into a new bitmap).
 */
public class FilterImageUtils {

    /** Receives the result of applyFilters, once per filter. */
    public interface FilterType<T> {
        /**
         * Called once per filter, in list order.
         */
        void onResult(T result);
    }

    /**
     * Adds nothing to FilterType; it is the same callback under another name.
     */
    public interface ResultCallback<T> extends FilterType<T> {
    }

    /**
     * Kept for callers; none of the methods here read it.
     */
    public final Context context;
    /**
     * The renderer of the shown view; it lives as long as this object and is shared by every
     * setter.
     */
    public final ImageFilterSession session;
    /**
     * The filter last set, used by processBitmap when none is given.
     */
    public GPUImageFilter filter;
    public GLSurfaceView glSurfaceView;
    /**
     * The last bitmap given to setImage; cleared by deleteImage.
     */
    public Bitmap currentBitmap;

    public FilterImageUtils(Context context) {
        this.context = context;
        // Starts with a pass-through filter, so an image shows unchanged until setFilter.
        filter = new GPUImageFilter();
        session = new ImageFilterSession(filter);
    }

    /** Draws on surfaceView: every frame when continuous (animated effects), else when asked. */
    public void setGLSurfaceView(GLSurfaceView surfaceView, boolean continuous) {
        glSurfaceView = surfaceView;
        // Version, config and format must be set before setRenderer; GLSurfaceView rejects them
        // afterwards.
        glSurfaceView.setEGLContextClientVersion(2);
        // 8-bit RGBA with a 16-bit depth buffer and no stencil.
        glSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        glSurfaceView.getHolder().setFormat(PixelFormat.RGBA_8888);
        glSurfaceView.setRenderer(session);
        glSurfaceView.setRenderMode(continuous ? GLSurfaceView.RENDERMODE_CONTINUOUSLY : GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        // One request draws the first frame even in RENDERMODE_WHEN_DIRTY.
        glSurfaceView.requestRender();
    }

    public void requestRender() {
        if (glSurfaceView != null) {
            glSurfaceView.requestRender();
        }
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
        // The session receives the filter too, so the shown view draws with it from the next
        // frame.
        session.setFilter(filter, null);
        requestRender();
    }

    public void setImage(Bitmap bitmap) {
        currentBitmap = bitmap;
        session.setImageBitmap(bitmap, false);
        requestRender();
    }

    public void setScaleType(GPUImageFilterBase.ScaleType scaleType) {
        session.scaleType = scaleType;
        // Vertex buffers are rebuilt on the draw thread, where the session's GL state is used.
        session.addToDrawQueue(new Runnable() {
            @Override
            public void run() {
                session.updateVertexBuffers();
            }
        });
        requestRender();
    }

    public void deleteImage() {
        currentBitmap = null;
        // Release is queued so it runs on the GL thread; the bitmap reference is dropped at once.
        session.addToDrawQueue(new Runnable() {
            @Override
            public void run() {
                session.release();
            }
        });
        requestRender();
    }

    public void runOnDrawEnd(Runnable runnable) {
        // Runs after a frame is drawn, on the draw thread.
        session.addToDrawEndQueue(runnable);
    }

    /** Each drawn frame is offered to listener while it wants a bitmap. */
    public void setCaptureListener(CaptureListener listener) {
        session.captureListener = listener;
    }

    /** The current image through the current filter. */
    public Bitmap processBitmap() {
        return processBitmap(currentBitmap, filter);
    }

    public Bitmap processBitmap(Bitmap bitmap) {
        return processBitmap(bitmap, filter);
    }

    /**
     * bitmap through filter, offscreen. The filter is set up again in the shown view's GL context
     * afterwards, since the offscreen render used it in its own.
     */
    public Bitmap processBitmap(Bitmap bitmap, GPUImageFilter filter) {
        // Runs in its own EGL context, so it works without the shown view.
        Bitmap result = applyFilter(bitmap, filter);
        // Only the shown filter needs setting again; other filters are not drawn on screen.
        if (filter == this.filter) {
            session.setFilter(filter, null);
            requestRender();
        }
        return result;
    }

    /** Renders bitmap through each filter and hands every result to callback, on this thread. */
    public static void applyFilters(Bitmap bitmap, List<GPUImageFilter> filters, FilterType<Bitmap> callback) {
        // Filters run one after another, each in a fresh offscreen context.
        for (GPUImageFilter filter : filters) {
            Bitmap result = applyFilter(bitmap, filter);
            // A null callback is allowed; the renders still run.
            if (callback != null) {
                callback.onResult(result);
            }
        }
    }

    /** bitmap through filter in an offscreen EGL context of the bitmap's size; the filter is destroyed after. */
    public static Bitmap applyFilter(Bitmap bitmap, GPUImageFilter filter) {
        // Same size in and out, so the picture is redrawn pixel for pixel.
        return applyFilter(bitmap, filter, bitmap.getWidth(), bitmap.getHeight());
    }

    /** source through filter into a picture of target's size (the filter draws target-sized output). */
    public Bitmap renderBitmap(Bitmap source, Bitmap target, GPUImageFilter filter) {
        // Only the target's size is used; its pixels are not read.
        return applyFilter(source, filter, target.getWidth(), target.getHeight());
    }

    /** bitmap through filter in an offscreen EGL context of width x height; the filter is destroyed after. */
    public static Bitmap applyFilter(Bitmap bitmap, GPUImageFilter filter, int width, int height) {
        EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // Fills version with major then minor; eglTerminate in finally undoes this.
        EGL14.eglInitialize(display, version, 0, version, 1);
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        // Asks for one 8-bit RGBA config that supports ES 2 and pbuffer surfaces.
        EGL14.eglChooseConfig(display, new int[]{
                EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
                EGL14.EGL_NONE}, 0, configs, 0, 1, count, 0);
        // A new context not shared with any other, so nothing from the shown view is visible here.
        EGLContext eglContext = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        // The pbuffer is width × height, which is the size of the picture read back.
        EGLSurface surface = EGL14.eglCreatePbufferSurface(display, configs[0],
                new int[]{EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE}, 0);
        // Must be current before the session touches GL, or its calls go to no context.
        EGL14.eglMakeCurrent(display, surface, surface, eglContext);
        try {
            ImageFilterSession offscreen = new ImageFilterSession(filter);
            offscreen.scaleType = GPUImageFilterBase.ScaleType.FIT_CENTER;
            offscreen.setImageBitmap(bitmap, false);
            // Driven in GLSurfaceView's order: created, then sized, then one frame, with no view
            // behind it.
            offscreen.onSurfaceCreated(null, null);
            offscreen.onSurfaceChanged(null, width, height);
            offscreen.onDrawFrame(null);
            // Read back before destroy, while the drawn pixels are still in the pbuffer.
            Bitmap result = offscreen.captureBitmap(null, width, height);
            offscreen.destroy();
            return result;
        } finally {
            // Unbinds before destroying, so the surface and context are freed at once.
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(display, surface);
            EGL14.eglDestroyContext(display, eglContext);
            EGL14.eglTerminate(display);
        }
    }
}
