/*
 * Wraps a lazily built CameraRenderer and relays its callbacks. The presenter passes itself to the
 * renderer as its CameraListener, then forwards preview bytes, frame timestamps and the new
 * SurfaceTexture to an optional outer listener. configureCamera converts a degree orientation into
 * a Rotation and starts the preview. The other methods act directly on the base class's
 * glRenderer.
 */
package com.miritix.camera.android.filter.camera;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import com.miritix.camera.android.filter.base.GPUImageFilterBase;
import com.miritix.camera.android.filter.utils.Rotation;

public class CameraPresenter extends GPUImageFilterBase<CameraRenderer> implements CameraListener {
    public Context context;
    public CameraRenderer renderer;
    public CameraListener cameraListener;

    public CameraPresenter(Context context) {
        super(context, true);
        this.context = context;
    }

    @Override
    public CameraRenderer createRenderer(Context context) {
        // Built once and cached, so every call returns the same renderer, which reports back to
        // this presenter.
        if (renderer == null) {
            renderer = new CameraRenderer(defaultFilter, context, this);
        }

        return renderer;
    }


    public void setCameraListener(CameraListener cameraListener) {
        this.cameraListener = cameraListener;
    }

    @Override
    public void cameraData(byte[] data) {
        ensureRenderer();
        if (cameraListener != null) {
            cameraListener.cameraData(data);
        }
    }

    public void clearLastFrame() {
        glRenderer.lastFrame = null;
    }


    /**
     * Orientations other than 90, 180 and 270, such as 0 or 45, keep Rotation.NORMAL.
     * startCameraPreview runs first and can block the caller until onSurfaceCreated has made the
     * SurfaceTexture, so the rotation is applied only afterwards.
     */
    public void configureCamera(Camera camera, int orientation, boolean flipHorizontal, boolean flipVertical, int cameraWidth, int cameraHeight) {
        Rotation rotation = Rotation.NORMAL;
        switch (orientation) {
            case 90:
                rotation = Rotation.ROTATION_90;
                break;
            case 180:
                rotation = Rotation.ROTATION_180;
                break;
            case 270:
                rotation = Rotation.ROTATION_270;
                break;
        }

        glRenderer.startCameraPreview(camera, cameraWidth, cameraHeight);
        glRenderer.setRotation(rotation, flipHorizontal, flipVertical);
    }

    public SurfaceTexture getSurfaceTexture() {
        return glRenderer.getSurfaceTexture();
    }

    @Override
    public void onFrameAvaliable(long timestamp) {
        ensureRenderer();
        if (cameraListener != null) {
            cameraListener.onFrameAvaliable(timestamp);
        }
    }

    /**
     * Unlike the other two callbacks, this one forwards without calling ensureRenderer; the
     * renderer calls it from onSurfaceCreated.
     */
    @Override
    public void onSurfaceTextureCreated(SurfaceTexture surfaceTexture) {
        if (cameraListener != null) {
            cameraListener.onSurfaceTextureCreated(surfaceTexture);
        }
    }

    /**
     * If no renderer exists yet, the listener is not stored anywhere and has to be set again
     * later.
     */
    public void setCaptureListener(CaptureListener captureListener) {
        if (glRenderer != null) {
            glRenderer.setCaptureListener(captureListener);
        }
    }

    /**
     * Disabling pauses the renderer, which also starts a six-frame skip; onDrawFrame then lifts
     * the pause by itself.
     */
    public void setRenderingEnabled(boolean enable) {
        glRenderer.setPaused(!enable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
