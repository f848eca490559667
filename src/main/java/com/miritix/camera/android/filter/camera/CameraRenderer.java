/*
 * Draws the camera preview through the current filter and checks the size of raw preview buffers.
 * startCameraPreview binds the camera, waiting on frameLock until onSurfaceCreated has built the
 * OES texture and its SurfaceTexture. Each new texture frame clears pendingFrame and reports a
 * timestamp. Each raw buffer is length-checked in onPreviewFrame and handed to the listener.
 * onDrawFrame runs queued GL work and then either blanks the screen or draws the filter. It then
 * latches the next camera image and can capture a bitmap.
 */
package com.miritix.camera.android.filter.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.miritix.camera.android.filter.base.GLConstants;
import com.miritix.camera.android.filter.base.GPUImageFilterBase;
import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.filter.core.GPUImageFilterGroup;
import com.miritix.camera.android.filter.utils.Rotation;
import com.miritix.camera.android.filter.utils.TextureRotationUtil;
import com.miritix.camera.android.filter.utils.Utils;
import com.miritix.camera.android.log.AppLogger;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class CameraRenderer extends GLConstants implements Camera.PreviewCallback {
    /**
     * -1 means no OES texture exists; destroy tears down the texture and the SurfaceTexture only
     * when this differs.
     */
    public int textureId = -1;
    public SurfaceTexture surfaceTexture = null;
    public final float[] transformMatrix = new float[16];
    /**
     * Volatile, so writes made outside the drawing thread are seen by onDrawFrame.
     */
    public volatile boolean paused = false;
    /**
     * Guards creation and teardown of surfaceTexture; startCameraPreview waits on it until
     * onSurfaceCreated sets the texture and calls notifyAll.
     */
    public final Object frameLock = new Object();

    /**
     * Defaults used until startCameraPreview stores the real size.
     */
    public int cameraWidth = 720;
    public int cameraHeight = 1280;
    /**
     * Countdown of frames that onDrawFrame clears to black instead of drawing.
     */
    public volatile int skipFrames;
    /**
     * Single buffer that is handed back to the camera after every callback, so buffered preview
     * delivery keeps going.
     */
    public byte[] previewBuffer;
    public int previewFormat;
    public Camera.Size previewSize;
    public CameraListener cameraListener;
    /**
     * Last preview buffer that passed the size check; set to null after any rejected frame.
     */
    public byte[] lastFrame;
    public CaptureListener captureListener;


    public CameraRenderer(GPUImageFilter filter, Context context, CameraListener cameraListener) {
        super(filter, true);
        this.cameraListener = cameraListener;
    }


    @Override
    public void onDrawFrame(GL10 gl10) {
        // Queued work such as filter switches runs first, so this frame draws with the current
        // filter.
        runAll(drawQueue);

        if (surfaceTexture != null) {
            surfaceTexture.getTransformMatrix(transformMatrix);
        }

        // Trace after setPaused(true): while skip runs from 6 down to 1 the screen is cleared and
        // the count drops. At 0 the pause is lifted and skip becomes -1, and the next frame draws.
        // A pause therefore blanks seven frames and then ends on its own.
        int skip = getSkipFrames();
        if (isPaused() || skip > 0) {
            // 已经暂停，或仍在跳帧
            if (skip <= 0) {
                // 跳帧结束
                setPaused(false);
            }
            GLES20.glClearColor(0.f, 0.f, 0.f, 1.f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

            setSkipFrames(--skip);
        } else {
            // switchFilter sets pendingFrame, and a new camera frame clears it, so nothing is
            // drawn between a filter switch and the next camera image.
            if (!pendingFrame) {
                // 重新开始绘制
                GLES20.glClearColor(0.f, 0.f, 0.f, 1.f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                if (isActive()) {
                    filter.onDraw(textureId, vertexBuffer, textureBuffer);
                }
            }
        }

        // The image latched below is the one the next frame draws; a failure is logged so the
        // capture step still runs.
        runAll(drawEndQueue);
        try {
            if (surfaceTexture != null) {
                surfaceTexture.updateTexImage();
            }
        } catch (Throwable t) {
            AppLogger.logException("CameraRenderer", "", t);
        }
        // Captures at the current output size after drawing, on every frame for which the listener
        // still wants a bitmap.
        if (captureListener != null && captureListener.wantsBitmap()) {
            captureListener.onBitmapReady(captureBitmap(gl10, outputWidth, outputHeight));
        }
    }

    /**
     * Ignored entirely while inactive. Every path hands previewBuffer back to the camera; each
     * rejected frame clears lastFrame and sends null to the listener.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (isActive()) {
            if (data != null && data.length != 0) {
                if (previewSize == null) {
                    camera.addCallbackBuffer(previewBuffer);
                    lastFrame = null;
                    if (cameraListener != null) {
                        cameraListener.cameraData(null);
                    }
                    return;
                }
                // Expected length is width × height × bits per pixel / 8; a 1280×720 NV21 preview
                // at 12 bits per pixel needs 1,382,400 bytes.
                if (data.length != Math.round(previewSize.width * previewSize.height * ImageFormat.getBitsPerPixel(previewFormat) * 0.125f)) {
                    camera.addCallbackBuffer(previewBuffer);
                    lastFrame = null;
                    if (cameraListener != null) {
                        cameraListener.cameraData(null);
                    }
                    return;
                } else {
                    camera.addCallbackBuffer(previewBuffer);
                    lastFrame = data;
                    if (cameraListener != null) {
                        cameraListener.cameraData(data);
                    }
                }
            } else {
                camera.addCallbackBuffer(previewBuffer);
                lastFrame = null;
                if (cameraListener != null) {
                    cameraListener.cameraData(null);
                }
            }
        }
    }

    /**
     * Geometry is rebuilt under lock, and unpausing is queued to the end of the next drawn frame.
     * Any skip countdown still left runs out in onDrawFrame.
     */
    @Override
    public void onSurfaceChanged(GL10 gl10, int width, int height) {
        outputWidth = width;
        outputHeight = height;
        GLES20.glViewport(0, 0, width, height);
        GLES20.glUseProgram(filter.getProgram());
        filter.onOutputSizeChanged(outputWidth, outputHeight);
        filter.onCameraSizeChanged(cameraWidth, cameraHeight);

        synchronized (lock) {
            updateVertexBuffers();
            wasActive = active;
            addToDrawEndQueue(new Runnable() {
                @Override
                public void run() {
                    setPaused(false);
                }
            });
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
        super.onSurfaceCreated(gl10, eglConfig);
        // The external OES texture receives camera images. The SurfaceTexture is set under
        // frameLock, so a waiting startCameraPreview wakes only once it exists.
        textureId = createOesTexture();
        synchronized (frameLock) {
            surfaceTexture = new SurfaceTexture(textureId);
            surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                @Override
                public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                    // Only while active does a new camera frame end the pendingFrame wait and
                    // report its timestamp.
                    if (isActive()) {
                        pendingFrame = false;
                        if (cameraListener != null) {
                            cameraListener.onFrameAvaliable(surfaceTexture.getTimestamp());
                        }
                    }
                }
            });
            frameLock.notifyAll();
        }

        GLES20.glClearColor(0.f, 0.f, 0.f, 1.f);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        filter.init();
        if (cameraListener != null) {
            cameraListener.onSurfaceTextureCreated(surfaceTexture);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // Skipped when no texture was created, so calling destroy twice or before onSurfaceCreated
        // does nothing here.
        if (textureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            textureId = -1;
            synchronized (frameLock) {
                surfaceTexture.setOnFrameAvailableListener(null);
                surfaceTexture = null;
            }
        }
    }

    /**
     * A camera SurfaceTexture needs the GL_TEXTURE_EXTERNAL_OES target; it gets linear min and mag
     * filtering and edge clamping.
     */
    public final int createOesTexture() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

        return textures[0];
    }

    public int getSkipFrames() {
        return skipFrames;
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Pausing also starts a six-frame skip; unpausing leaves skipFrames as it is.
     */
    public void setPaused(boolean paused) {
        this.paused = paused;
        if (paused) {
            setSkipFrames(6);
        }
    }

    public void setSkipFrames(int skipFrames) {
        this.skipFrames = skipFrames;
    }

    /**
     * The size is stored even when camera is null, so later geometry updates use it.
     */
    public void startCameraPreview(Camera camera, int cameraWidth, int cameraHeight) {
        this.cameraWidth = cameraWidth;
        this.cameraHeight = cameraHeight;
        if (camera == null)
            return;
        synchronized (camera) {
            try {
                Camera.Parameters param = camera.getParameters();
                // In active mode one callback buffer is sized from cameraWidth × cameraHeight and
                // the camera's format. Frames pass the length check in onPreviewFrame only when
                // the camera's preview size has the same pixel count.
                if (isActive()) {
                    previewSize = param.getPreviewSize();
                    previewFormat = param.getPreviewFormat();
                    previewBuffer = new byte[Math.round(cameraWidth * cameraHeight * ImageFormat.getBitsPerPixel(param.getPreviewFormat()) / 8.f)];
                    camera.addCallbackBuffer(previewBuffer);
                    camera.setPreviewCallbackWithBuffer(this);
                } else {
                    camera.setPreviewCallback(this);
                }
                // Blocks until onSurfaceCreated notifies, still holding the camera's monitor. An
                // interrupt or any camera error is printed and leaves the preview unstarted.
                synchronized (frameLock) {
                    if (surfaceTexture == null) {
                        frameLock.wait();
                    }
                }
                camera.setPreviewTexture(surfaceTexture);
                camera.startPreview();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs through the draw queue because init and destroy need the GL context. originalFilter is
     * removed from an outgoing group and is never destroyed here. The new filter then gets its
     * program, the output size and the camera size.
     */
    @Override
    public void switchFilter(final GPUImageFilter newFilter, final GPUImageFilter originalFilter) {
        addToDrawQueue(new Runnable() {
            @Override
            public void run() {
                pendingFrame = active;
                GPUImageFilter oldFilter = filter;
                filter = newFilter;
                if (oldFilter != null && oldFilter != originalFilter) {
                    if (oldFilter instanceof GPUImageFilterGroup) {
                        GPUImageFilterGroup group = (GPUImageFilterGroup) oldFilter;
                        group.removeFilter(originalFilter);
                    }
                    oldFilter.destroy();
                }
                filter.init();
                GLES20.glUseProgram(filter.getProgram());
                filter.onOutputSizeChanged(outputWidth, outputHeight);
                filter.onCameraSizeChanged(cameraWidth, cameraHeight);
            }
        });
    }

    @Override
    public void updateVertexBuffers() {
        // For 90 and 270 degree rotations the output is measured with width and height swapped.
        // Example: a 1080×1920 output at 90 degrees becomes 1920×1080. With a 720×1280 camera,
        // scale = max(1920/1280, 1080/720) = 1.5, giving width 1080, height 1920, widthScale 1.78
        // and heightScale 0.5625.
        float actualWidth = outputWidth;
        float actualHeight = outputHeight;
        if (rotation == Rotation.ROTATION_270 || rotation == Rotation.ROTATION_90) {
            actualWidth = outputHeight;
            actualHeight = outputWidth;
        }
        float widthScale = 1.f;
        float heightScale = 1.f;
        // A zero camera width keeps both scales at 1.
        if (cameraWidth != 0) {
            float scale = Math.max(actualWidth / cameraHeight, actualHeight / cameraWidth);
            int width = Math.round(cameraWidth * scale);
            int height = Math.round(cameraHeight * scale);
            widthScale = actualWidth / width;
            heightScale = actualHeight / height;
        }
        float[] textureCords = null;
        float[] vertexCords = CUBE;
        textureCords = TextureRotationUtil.getRotation(rotation, flipHorizontal, flipVertical);
        if (scaleType == GPUImageFilterBase.ScaleType.CENTER_CROP) {
            textureCords = new float[]{
                    adjustCoord(textureCords[0], 0),
                    adjustCoord(textureCords[1], 0),
                    adjustCoord(textureCords[2], 0),
                    adjustCoord(textureCords[3], 0),
                    adjustCoord(textureCords[4], 0),
                    adjustCoord(textureCords[5], 0),
                    adjustCoord(textureCords[6], 0),
                    adjustCoord(textureCords[7], 0)};
        } else if (scaleType == GPUImageFilterBase.ScaleType.FIT_CENTER) {
            // Letterboxes the picture inside the output. Example: a 720×1280 picture has ratio
            // 0.5625, below the 1.0 of a 1080×1080 output. That gives height 1080, width 607.5,
            // left 236.25 and top 0.
            RectF rectF = new RectF();
            float pictureWidth = cameraWidth;
            float pictureHeight = cameraHeight;
            if (rotation == Rotation.ROTATION_270 || rotation == Rotation.ROTATION_90) {
                pictureWidth = cameraWidth;
                pictureHeight = cameraHeight;
            }
            float width = 0;
            float height = 0;
            if (pictureWidth * 1.f / pictureHeight >= outputWidth * 1.f / outputHeight) {
                //取宽度
                width = outputWidth;
                height = outputWidth * 1.f * pictureHeight / pictureWidth;
            } else {
                height = outputHeight;
                //取高度
                width = outputHeight * 1.f * pictureWidth / pictureHeight;
            }

            float left = (outputWidth - width) / 2;
            float top = (outputHeight - height) / 2;
            rectF.set(left, top, width + left, height + top);
            vertexCords = Utils.getStandardVertex(rectF, outputWidth, outputHeight, Utils.VERTEX_MODE.ABDC);
        } else {
            // Other scale types stretch the cube by the inverse scales: x by 1/heightScale and y
            // by 1/widthScale.
            vertexCords = new float[]{
                    CUBE[0] / heightScale,
                    CUBE[1] / widthScale,
                    CUBE[2] / heightScale,
                    CUBE[3] / widthScale,
                    CUBE[4] / heightScale,
                    CUBE[5] / widthScale,
                    CUBE[6] / heightScale,
                    CUBE[7] / widthScale
            };
        }
        // Both buffers are rewound to position 0, so the next draw reads from the start.
        vertexBuffer.clear();
        vertexBuffer.put(vertexCords).position(0);
        textureBuffer.clear();
        textureBuffer.put(textureCords).position(0);
    }

    public void setCaptureListener(CaptureListener listener) {
        captureListener = listener;
    }
}
