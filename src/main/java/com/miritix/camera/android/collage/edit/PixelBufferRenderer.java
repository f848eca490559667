/*
 * Renders through an OpenGL ES 2 context bound to an off-screen pbuffer the size of a target
 * bitmap, then reads each frame back into that bitmap. initEgl creates the display, config,
 * context and surface and records the calling thread's name; setRenderer and getDrawBitmap compare
 * against that name and return with an error log when called from another thread. A draw runs the
 * renderer's frame twice, reads RGBA pixels with glReadPixels, flips them vertically into a second
 * array, copies that into the bitmap and then invokes the callback. The pixel buffers are
 * allocated once in the constructor and reused for every draw.
 */
package com.miritix.camera.android.collage.edit;

import android.graphics.Bitmap;
import android.opengl.EGL14;

import com.miritix.camera.android.filter.base.GLConstants;
import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.log.AppLogger;

import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

public class PixelBufferRenderer {

    public EGL10 egl;
    public EGLDisplay eglDisplay;
    public EGLConfig[] eglConfigs;
    public EGLConfig eglConfig;
    public EGLContext eglContext;
    public EGLSurface eglSurface;

    public GLConstants glRenderer;
    public GL10 gl;
    public int width;
    public int height;
    public IntBuffer pixelBuffer;
    public IntBuffer pixelView;
    public int[] pixels;
    public Bitmap bitmap;
    /**
     * Name of the thread that made the context current; the owner check compares names, not Thread
     * objects.
     */
    public String threadName;
    public ImageFilterProcessor.ProcessCallback callback;

    public PixelBufferRenderer(Bitmap bitmap, ImageFilterProcessor.ProcessCallback callback) {
        this.bitmap = bitmap;
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        // Both buffers hold width*height ints, one per RGBA pixel; a 1080x1440 bitmap, for
        // example, needs 1,555,200 ints in each.
        pixelBuffer = IntBuffer.allocate(width * height);

        pixels = new int[width * height];
        pixelView = IntBuffer.wrap(pixels);
        this.callback = callback;
    }

    /**
     * The renderer is stored even when called from the wrong thread, so a later draw on the owning
     * thread still uses it, but in that case the surface-created and size callbacks are skipped.
     */
    public void setRenderer(GLConstants renderer) {
        glRenderer = renderer;
        if (!Thread.currentThread().getName().equals(threadName)) {
            AppLogger.logErrorWithTag("ReusePixelBuffer", "setRenderer: This thread does not own the OpenGL context.");
            return;
        }
        glRenderer.onSurfaceCreated(gl, eglConfig);
        glRenderer.onSurfaceChanged(gl, width, height);
    }

    public void release() {
        // Called after the filter and session are destroyed, so nothing is drawn through them.
        releaseGl(false);
    }

    public void initEgl() {
        int[] version = new int[2];
        // The pbuffer matches the bitmap size, so reading width x height covers the whole surface.
        int[] attribList = new int[]{
                EGL10.EGL_WIDTH, width,
                EGL10.EGL_HEIGHT, height,
                EGL10.EGL_NONE
        };

        egl = (EGL10) EGLContext.getEGL();
        eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        egl.eglInitialize(eglDisplay, version);
        eglConfig = chooseConfig();
        // Client version 2 requests an ES 2 context, matching the ES2 renderable bit asked for in
        // chooseConfig.
        eglContext = egl.eglCreateContext(eglDisplay, eglConfig, EGL10.EGL_NO_CONTEXT, new int[]{
                EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                EGL14.EGL_NONE});
        eglSurface = egl.eglCreatePbufferSurface(eglDisplay, eglConfig, attribList);
        egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);
        gl = (GL10) eglContext.getGL();
        // Recorded after eglMakeCurrent on this same thread; every later owner check is made
        // against this name.
        threadName = Thread.currentThread().getName();
    }

    public void drawBitmap() {
        getDrawBitmap(bitmap);
    }

    public final void readPixels(Bitmap b) {
        long time = System.currentTimeMillis();
        pixelBuffer.position(0);
        // The bytes arrive in R, G, B, A order, which is the in-memory layout copyPixelsFromBuffer
        // expects for an ARGB_8888 bitmap, so no channel swap is done.
        gl.glReadPixels(0, 0, width, height, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, pixelBuffer);
        AppLogger.logDebugWithTag("TIME", "33 cost = " + (System.currentTimeMillis() - time));

        time = System.currentTimeMillis();
        // pixelBuffer came from IntBuffer.allocate, so it is array-backed and array() returns that
        // same storage.
        int[] array = pixelBuffer.array();
        AppLogger.logDebugWithTag("TIME", "44 cost = " + (System.currentTimeMillis() - time));

        time = System.currentTimeMillis();
        // GL rows start at the bottom, so flip the image vertically
        for (int i = 0; i < height; ++i) {
            for (int k = 0; k < width; ++k) {
                // GL row i goes to bitmap row height-1-i; with a height of 4, GL row 0 becomes
                // bitmap row 3.
                pixels[(height - i - 1) * width + k] = array[i * width + k];
            }
        }
        AppLogger.logDebugWithTag("TIME", "55 cost = " + (System.currentTimeMillis() - time));
        time = System.currentTimeMillis();
        pixelView.position(0);
        // The position is reset so the copy starts at the first pixel; the target bitmap must be
        // width x height and mutable.
        b.copyPixelsFromBuffer(pixelView);
        AppLogger.logDebugWithTag("TIME", "66 cost = " + (System.currentTimeMillis() - time));
        time = System.currentTimeMillis();
    }

    /**
     * With writeImage true two frames are drawn before teardown but are not read back. The context
     * is unbound before the surface and context are destroyed, and the display is terminated last.
     */
    public void releaseGl(boolean writeImage) {
        if (writeImage) {
            glRenderer.onDrawFrame(gl);
            glRenderer.onDrawFrame(gl);
        }
        egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        egl.eglDestroySurface(eglDisplay, eglSurface);
        egl.eglDestroyContext(eglDisplay, eglContext);
        egl.eglTerminate(eglDisplay);
    }


    public final EGLConfig chooseConfig() {
        int[] configAttribList = new int[]{
                EGL10.EGL_DEPTH_SIZE, 0,
                EGL10.EGL_STENCIL_SIZE, 0,
                EGL10.EGL_RED_SIZE, 8,
                EGL10.EGL_GREEN_SIZE, 8,
                EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_ALPHA_SIZE, 8,
                EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL10.EGL_NONE
        };
        int[] configCount = new int[1];
        // The first call passes no array only to learn how many configs match; the array is then
        // sized to that count and filled by the second call, and the first match is used.
        egl.eglChooseConfig(eglDisplay, configAttribList, null, 0, configCount);
        eglConfigs = new EGLConfig[configCount[0]];
        egl.eglChooseConfig(eglDisplay, configAttribList, eglConfigs, configCount[0], configCount);
        return eglConfigs[0];
    }


    public final void getDrawBitmap(Bitmap b) {
        if (glRenderer == null) {
            AppLogger.logErrorWithTag("ReusePixelBuffer", "getDrawBitmap: Renderer was not set.");
            return;
        }
        if (!Thread.currentThread().getName().equals(threadName)) {
            AppLogger.logErrorWithTag("ReusePixelBuffer", "getDrawBitmap: This thread does not own the OpenGL context.");
            return;
        }
        long time = System.currentTimeMillis();

        // The frame is drawn twice before reading back, so the pixels read are those left by the
        // second draw.
        glRenderer.onDrawFrame(gl);
        glRenderer.onDrawFrame(gl);

        AppLogger.logDebugWithTag("TIME", "11 cost = " + (System.currentTimeMillis() - time));

        readPixels(b);
        AppLogger.logDebugWithTag("TIME", "22 cost = " + (System.currentTimeMillis() - time));

        time = System.currentTimeMillis();
        if (callback != null) {
            callback.onFinished();
        }
    }

    /**
     * Passes the new filter to the renderer with a null second argument and redraws straight away;
     * no owner-thread check runs before setFilter, only inside the draw.
     */
    public void applyFilter(GPUImageFilter filter) {
        glRenderer.setFilter(filter, null);
        drawBitmap();
    }


    public void setCallback(ImageFilterProcessor.ProcessCallback callback) {
        this.callback = callback;
    }
}
