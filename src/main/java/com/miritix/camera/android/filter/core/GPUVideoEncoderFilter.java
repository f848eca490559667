/*
 * Shows frames unchanged and, while a MediaRecorder is running, draws each frame a second time
 * into its input surface with a presentation time. videoRecord toggles: the first call starts
 * recording and returns null, the next stops it and returns the file. onDraw runs on the GL thread
 * and creates the encoder EGL surface lazily, destroying it on the first frame after recording
 * stops. Both share recorder under this object's lock, so a stop cannot release the recorder
 * mid-frame.
 */
package com.miritix.camera.android.filter.core;

import android.media.MediaRecorder;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.util.Log;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.shoot.common.ShootMode;

import java.io.File;
import java.nio.FloatBuffer;

/**
 * Pass-through filter that, while recording, also draws every frame into a MediaRecorder's input
 * surface (H.264 in an mp4 in the cache folder). videoRecord starts recording, the next call stops
 * it and returns the file.
 */
public class GPUVideoEncoderFilter extends GPUImageFilter {
    /**
     * EGL attribute asking for a config that can draw into a video encoder's surface.
     */
    public static final int EGL_RECORDABLE_ANDROID = 0x3142;

    public MediaRecorder recorder;
    public File videoFile;
    public EGLSurface encoderSurface;
    public long startNanos;

    public GPUVideoEncoderFilter() {
        super();
    }

    /**
     * Synchronized with the block in onDraw, so the recorder is never stopped while a frame is
     * going into it.
     */
    public synchronized File videoRecord(ShootMode mode) {
        if (recorder == null) {
            startRecording(mode);
            return null;
        }
        File file = videoFile;
        try {
            // MediaRecorder.stop throws when no frame was encoded; that case yields null.
            recorder.stop();
        } catch (RuntimeException e) {
            // No frame reached the encoder: the file holds no video.
            Log.w("GPUVideoEncoderFilter", "stop without frames", e);
            file = null;
        }
        // Release and clear happen in both cases, so the next call starts a new recording.
        recorder.release();
        recorder = null;
        return file;
    }

    public void startRecording(ShootMode mode) {
        // Rounded down to even sizes for H.264, for example 1081 × 1921 becomes 1080 × 1920.
        int width = mOutputWidth / 2 * 2;
        int height = mOutputHeight / 2 * 2;
        // The mode name in lower case plus the current milliseconds keeps each recording in its
        // own file.
        videoFile = new File(CameraApp.getApplication().getCacheDir(),
                mode.name().toLowerCase() + "_" + System.currentTimeMillis() + ".mp4");
        MediaRecorder mediaRecorder = new MediaRecorder();
        try {
            // The setters follow MediaRecorder's required order: source, then format, then encoder
            // and its settings, then prepare and start.
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mediaRecorder.setVideoSize(width, height);
            mediaRecorder.setVideoFrameRate(30);
            // Four bits per pixel per second: 1080 × 1920 gives about 8.3 Mbit/s.
            mediaRecorder.setVideoEncodingBitRate(width * height * 4);
            mediaRecorder.setOutputFile(videoFile.getPath());
            mediaRecorder.prepare();
            mediaRecorder.start();
            // Frame times are counted from here, so the first frame is stamped near zero.
            startNanos = System.nanoTime();
            // Set only after start succeeds, so a failure leaves recorder null and the next
            // videoRecord tries to start again.
            recorder = mediaRecorder;
        } catch (Exception e) {
            Log.w("GPUVideoEncoderFilter", "cannot record", e);
            mediaRecorder.release();
        }
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        super.onDraw(textureId, cubeBuffer, textureBuffer);
        // The shown frame is drawn first, outside the lock; only the encoder work waits on
        // videoRecord.
        synchronized (this) {
            if (recorder != null) {
                drawToEncoder(textureId, cubeBuffer, textureBuffer);
            } else if (encoderSurface != null) {
                EGL14.eglDestroySurface(EGL14.eglGetCurrentDisplay(), encoderSurface);
                encoderSurface = null;
            }
        }
    }

    /** Draws the frame again into the recorder's surface, then returns to the shown surface. */
    public void drawToEncoder(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        EGLDisplay display = EGL14.eglGetCurrentDisplay();
        EGLContext context = EGL14.eglGetCurrentContext();
        EGLSurface drawSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
        EGLSurface readSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_READ);
        // No current EGL context means nothing can be drawn, so the frame is skipped for the
        // encoder.
        if (display == null || context == null) {
            return;
        }
        // Created once per recording, on the first frame, from the recorder's input surface.
        if (encoderSurface == null) {
            EGLConfig[] configs = new EGLConfig[1];
            int[] count = new int[1];
            EGL14.eglChooseConfig(display, new int[]{
                    EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
                    EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL_RECORDABLE_ANDROID, 1,
                    EGL14.EGL_NONE}, 0, configs, 0, 1, count, 0);
            encoderSurface = EGL14.eglCreateWindowSurface(display, configs[0], recorder.getSurface(),
                    new int[]{EGL14.EGL_NONE}, 0);
        }
        // Switching surfaces keeps the same context, so textures and the program stay usable.
        EGL14.eglMakeCurrent(display, encoderSurface, encoderSurface, context);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        // Framebuffer 0 is now the encoder surface; the viewport uses the same even size as the
        // video.
        GLES20.glViewport(0, 0, mOutputWidth / 2 * 2, mOutputHeight / 2 * 2);
        super.onDraw(textureId, cubeBuffer, textureBuffer);
        // Nanoseconds since start, so the video's timing follows real frame arrival rather than a
        // fixed rate.
        EGLExt.eglPresentationTimeANDROID(display, encoderSurface, System.nanoTime() - startNanos);
        EGL14.eglSwapBuffers(display, encoderSurface);
        // Restores the surfaces and viewport that were current on entry, so later drawing goes
        // back to the screen.
        EGL14.eglMakeCurrent(display, drawSurface, readSurface, context);
        GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
    }
}
