/*
 * Applies a GPU filter to a bitmap off-screen and writes the filtered pixels into a mutable
 * ARGB_8888 copy, leaving the source bitmap unchanged. It wires a GPUImageFilter into an
 * ImageFilterSession fed with the source image, and hands that session to a PixelBufferRenderer
 * that owns the EGL context. In async mode every GL call is posted to one HandlerThread, since the
 * renderer only draws on the thread that created its context; in sync mode the caller must keep
 * using the thread that ran the constructor. The callback passed in is told each time a render has
 * been copied into the result bitmap.
 */
package com.miritix.camera.android.collage.edit;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;

import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.filter.image.ImageFilterSession;

public class ImageFilterProcessor {

    public GPUImageFilter filter;
    public PixelBufferRenderer renderer;
    public ImageFilterSession filterSession;

    public Handler handler;
    public Bitmap sourceBitmap;
    public Bitmap resultBitmap;
    public HandlerThread thread;
    public boolean asyncMode;

    public ImageFilterProcessor(Bitmap bitmap, ProcessCallback callback, boolean asyncMode) {
        this.asyncMode = asyncMode;
        filter = new GPUImageFilter();
        sourceBitmap = bitmap;
        filterSession = new ImageFilterSession(filter);
        // The result copy is mutable and the same size as the source; the renderer reads its width
        // and height to size its pbuffer and pixel arrays.
        resultBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        filterSession.setImageBitmap(sourceBitmap, false);

        renderer = new PixelBufferRenderer(resultBitmap, callback);
        if (asyncMode) {
            thread = new HandlerThread("FilterOfflineProcesser Thread");
            thread.start();
            handler = new Handler(thread.getLooper());
            // EGL setup and the renderer hookup are queued together so both run on the handler
            // thread, which then becomes the owner thread recorded by initEgl.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    renderer.initEgl();
                    renderer.setRenderer(filterSession);
                }
            });
        } else {
            renderer.initEgl();
            renderer.setRenderer(filterSession);
        }

    }

    public Bitmap getResultBitmap() {
        return resultBitmap;
    }

    public boolean supportsIntensity() {
        return filter.isSupportIntensity();
    }

    public void render() {
        if (asyncMode) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    renderer.drawBitmap();
                }
            });
        } else {
            renderer.drawBitmap();
        }
    }

    /**
     * A null filter is ignored and the current one is kept; otherwise the renderer swaps the
     * filter into the session and redraws at once, so onFinished fires afterward.
     */
    public void setFilter(final GPUImageFilter filter) {
        if (filter == null) {
            return;
        }
        this.filter = filter;
        if (asyncMode) {
            handler.post(new Runnable() {
                @Override
                public void run() {

                    renderer.applyFilter(filter);
                }
            });
        } else {
            renderer.applyFilter(filter);
        }
    }

    public float getIntensity() {
        return filter.getIntensity();
    }

    public Bitmap getSourceBitmap() {
        return sourceBitmap;
    }

    public void setIntensity(float intensity) {
        // The new intensity is set on the filter right away from the caller's thread; only the
        // redraw is deferred. In async mode the posted task calls render, which posts the draw
        // again, so the frame is drawn one queue turn later.
        filter.setIntensity(intensity);

        if (asyncMode) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    render();
                }
            });
        } else {
            render();
        }

    }

    /**
     * The callback is cleared first so that a draw still queued does not report to the caller once
     * release begins. In async mode teardown is queued behind pending work, and quitSafely lets
     * already queued messages run before the looper stops; any Throwable is printed rather than
     * thrown.
     */
    public void release() {
        try {

            renderer.setCallback(null);

            if (asyncMode) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            filter.destroy();
                            filterSession.destroy();
                            renderer.release();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                filter.destroy();
                filterSession.destroy();
                renderer.release();
            }
            thread.quitSafely();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public interface ProcessCallback {
        void onFinished();

    }
}
