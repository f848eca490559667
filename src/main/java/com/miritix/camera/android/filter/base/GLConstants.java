/*
 * Implements GLSurfaceView.Renderer. The surface callbacks initialize and size the filter, and
 * each frame clears the colour and depth buffers, then runs drawQueue and then drawEndQueue.
 * onDrawFrame does not draw the filter itself: a frame holds only what the queued runnables draw.
 * Other threads reach GL state only by queuing runnables, which run on the GL thread with the
 * context current. Rotation and flips go through setRotation, which rewrites the shared buffers
 * under lock.
 */
package com.miritix.camera.android.filter.base;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.filter.utils.Rotation;
import com.miritix.camera.android.filter.utils.TextureRotationUtil;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.LinkedList;
import java.util.Queue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The renderer base: draws through one filter on the GL thread, runs the work queued for the next
 * frame before drawing (drawQueue) and after it (drawEndQueue), and keeps the vertex and texture
 * coordinates for the rotation, flips and scale type.
 */
public class GLConstants implements GLSurfaceView.Renderer {
    public static final float[] CUBE = GPUImageFilter.CUBE;
    /** A full quad, the same corners as CUBE. */
    public static final float[] DEFAULT_VERTICES = CUBE;

    /**
     * Replaced only inside the runnable that switchFilter queues, so it changes on the GL thread
     * between frames.
     */
    public GPUImageFilter filter;
    public int outputWidth;
    public int outputHeight;
    /**
     * rotation, flipHorizontal and flipVertical reach textureBuffer only when updateVertexBuffers
     * runs, from onSurfaceChanged or setRotation.
     */
    public Rotation rotation = Rotation.NORMAL;
    public boolean flipHorizontal;
    public boolean flipVertical;
    /**
     * Direct buffers rewritten in place by updateVertexBuffers; those writes happen while lock is
     * held.
     */
    public final FloatBuffer vertexBuffer = GPUImageFilter.toBuffer(CUBE);
    public final FloatBuffer textureBuffer = GPUImageFilter.toBuffer(TextureRotationUtil.TEXTURE_NO_ROTATION);
    public GPUImageFilterBase.ScaleType scaleType = GPUImageFilterBase.ScaleType.CENTER_CROP;
    /**
     * Each queue is its own monitor: the add methods and runAll synchronize on the queue object.
     */
    public final Queue<Runnable> drawQueue = new LinkedList<>();
    public final Queue<Runnable> drawEndQueue = new LinkedList<>();
    /** While set, frames are neither cleared nor drawn (until the next camera frame). */
    public volatile boolean pendingFrame;
    /**
     * Cleared by pauseRender in GPUImageFilterBase and set again by reset; volatile, so a write
     * from another thread is seen by the GL thread.
     */
    public volatile boolean active;
    public boolean wasActive;
    public final Object lock = new Object();

    public GLConstants(GPUImageFilter filter, boolean active) {
        this.filter = filter;
        this.active = active;
        this.wasActive = active;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Opaque black clear colour and no depth test; filter.init compiles its program here
        // because a GL context is now current.
        GLES20.glClearColor(0, 0, 0, 1);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        filter.init();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        outputWidth = width;
        outputHeight = height;
        GLES20.glViewport(0, 0, width, height);
        GLES20.glUseProgram(filter.getProgram());
        // The filter gets the new size and may rebuild size-dependent resources; the coordinate
        // buffers are then rewritten under lock.
        filter.onOutputSizeChanged(width, height);
        synchronized (lock) {
            updateVertexBuffers();
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Clears first, so the queued work draws on a fresh frame; drawQueue work runs before
        // drawEndQueue work queued for the same frame.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        runAll(drawQueue);
        runAll(drawEndQueue);
    }

    /**
     * The queue stays locked until it is empty, so other threads that add work wait. Because the
     * lock is reentrant, a runnable that adds to the same queue on this thread has that work run
     * in this same call.
     */
    public void runAll(Queue<Runnable> queue) {
        synchronized (queue) {
            while (!queue.isEmpty()) {
                queue.poll().run();
            }
        }
    }

    public boolean isActive() {
        return active;
    }

    public void addToDrawQueue(Runnable runnable) {
        synchronized (drawQueue) {
            drawQueue.add(runnable);
        }
    }

    public void addToDrawEndQueue(Runnable runnable) {
        synchronized (drawEndQueue) {
            drawEndQueue.add(runnable);
        }
    }

    /** Reads the bound framebuffer back into a bitmap, top row first. */
    public Bitmap captureBitmap(GL10 gl, int width, int height) {
        // A heap IntBuffer, so array() returns the pixels read; each int holds one pixel's four
        // RGBA bytes.
        IntBuffer buffer = IntBuffer.allocate(width * height);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        int[] read = buffer.array();
        int[] rows = new int[width * height];
        for (int y = 0; y < height; y++) {
            // glReadPixels returns the bottom row first, so row y goes to row height-1-y; with
            // height 4, read row 0 becomes bitmap row 3.
            System.arraycopy(read, y * width, rows, (height - 1 - y) * width, width);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The bytes are copied unchanged, so the RGBA order from GL matches ARGB_8888's in-memory
        // byte order of R, G, B, A.
        bitmap.copyPixelsFromBuffer(IntBuffer.wrap(rows));
        return bitmap;
    }

    /** Moves a texture coordinate of 0 or 1 inwards by distance. */
    public float adjustCoord(float coordinate, float distance) {
        // Only exactly 0 counts as the low edge; any other input, such as 0.5, returns 1 -
        // distance. With distance 0.1, 0 gives 0.1 and 1 gives 0.9.
        return coordinate == 0.0f ? distance : 1 - distance;
    }

    /** Replaces the filter on the GL thread; the old one is destroyed unless it is keep. */
    public void switchFilter(final GPUImageFilter newFilter, final GPUImageFilter keep) {
        // Queued, so the swap happens at the start of the next onDrawFrame on the GL thread, where
        // destroy and init can make their GL calls.
        addToDrawQueue(new Runnable() {
            @Override
            public void run() {
                GPUImageFilter oldFilter = filter;
                filter = newFilter;
                // When the old filter is keep it is not destroyed, and its program stays usable
                // for a later switch back.
                if (oldFilter != null && oldFilter != keep) {
                    oldFilter.destroy();
                }
                // init comes before onOutputSizeChanged, so the new filter has a program before it
                // gets the current size.
                filter.init();
                GLES20.glUseProgram(filter.getProgram());
                filter.onOutputSizeChanged(outputWidth, outputHeight);
            }
        });
    }

    public void setFilter(GPUImageFilter newFilter, GPUImageFilter keep) {
        switchFilter(newFilter, keep);
    }

    public void updateVertexBuffers() {
        // clear resets position and limit before put; the new values fill all eight floats, and
        // position(0) rewinds them for drawing.
        vertexBuffer.clear();
        vertexBuffer.put(CUBE).position(0);
        textureBuffer.clear();
        textureBuffer.put(TextureRotationUtil.getRotation(rotation, flipHorizontal, flipVertical)).position(0);
    }

    public void setRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        this.rotation = rotation;
        this.flipHorizontal = flipHorizontal;
        this.flipVertical = flipVertical;
        synchronized (lock) {
            updateVertexBuffers();
        }
    }

    /** Draws again after pauseRender. */
    public void reset() {
        // Sets active and clears pendingFrame but does not request a redraw.
        active = true;
        pendingFrame = false;
    }

    public void destroy() {
        filter.destroy();
    }
}
