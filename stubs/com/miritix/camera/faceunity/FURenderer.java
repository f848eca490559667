package com.miritix.camera.faceunity;

import android.content.Context;

import com.miritix.camera.faceunity.entity.StickerEffect;

/**
 * Stand-in for the FaceUnity face SDK wrapper (native face tracking and beauty rendering, which
 * is not part of this project and is not rebuilt). It keeps the levels and effect it is given,
 * passes every frame through unchanged (drawFrame returns the input texture), tracks no face
 * (status 0, reported once) and answers the render and detection callbacks.
 */
public class FURenderer implements FaceUnityController {

    public interface OnTrackingStatusChangedListener {
        void onTrackingStatusChanged(int status);
    }

    public static class Builder {
        private final Context context;
        private int maxFaces = 1;
        private StickerEffect effect;
        private OnTrackingStatusChangedListener trackingListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder maxFaces(int maxFaces) {
            this.maxFaces = maxFaces;
            return this;
        }

        public Builder createEGLContext(boolean create) {
            return this;
        }

        public Builder needReadBackImage(boolean readBack) {
            return this;
        }

        public Builder defaultEffect(StickerEffect effect) {
            this.effect = effect;
            return this;
        }

        public Builder inputTextureType(int type) {
            return this;
        }

        public Builder setOnTrackingStatusChangedListener(OnTrackingStatusChangedListener listener) {
            trackingListener = listener;
            return this;
        }

        public FURenderer build() {
            FURenderer renderer = new FURenderer();
            renderer.maxFaces = maxFaces;
            renderer.effect = effect;
            renderer.trackingListener = trackingListener;
            return renderer;
        }
    }

    private int maxFaces;
    private StickerEffect effect;
    private OnTrackingStatusChangedListener trackingListener;
    private FaceUnityCallback faceUnityCallback;
    private FaceDetectCallback faceDetectCallback;
    private boolean faceDetect;
    private int trackingStatus = -1;
    private float colorLevel;
    private float redLevel;
    private float thinFaceLevel;
    private float eyeEnlargeLevel;
    private float cheekThinLevel;
    private float blurLevel;

    public void setFaceUnityCallback(FaceUnityCallback callback) {
        faceUnityCallback = callback;
    }

    public void setFaceDetectCallback(FaceDetectCallback callback) {
        faceDetectCallback = callback;
    }

    public void setFaceDetect(boolean detect) {
        faceDetect = detect;
    }

    public void setColorLevel(float level) {
        colorLevel = level;
        requestRender();
    }

    public void setRedLevel(float level) {
        redLevel = level;
        requestRender();
    }

    public void setThinFaceLevel(float level) {
        thinFaceLevel = level;
        requestRender();
    }

    public void setEyeEnlargeLevel(float level) {
        eyeEnlargeLevel = level;
        requestRender();
    }

    public void setCheekThinLevel(float level) {
        cheekThinLevel = level;
        requestRender();
    }

    public void setBlurLevel(float level) {
        blurLevel = level;
        requestRender();
    }

    @Override
    public void setSkinLevel(float level) {
        setBlurLevel(level);
    }

    @Override
    public void setEnlargeLevel(float level) {
        setEyeEnlargeLevel(level);
    }

    @Override
    public void setFaceLiftLevel(float level) {
        setThinFaceLevel(level);
    }

    @Override
    public void onEffectSelected(StickerEffect effect) {
        this.effect = effect;
        requestRender();
    }

    /**
     * Returns the input texture: no beauty is drawn. With face detection on, the (empty) tracking
     * result is reported.
     */
    public int drawFrame(byte[] image, int textureId, int width, int height) {
        if (faceDetect) {
            if (trackingStatus != 0) {
                trackingStatus = 0;
                if (trackingListener != null) {
                    trackingListener.onTrackingStatusChanged(trackingStatus);
                }
            }
            if (faceDetectCallback != null) {
                faceDetectCallback.onFrameDetected();
            }
        }
        return textureId;
    }

    public void onSizeChanged() {
    }

    public void release() {
        faceUnityCallback = null;
        faceDetectCallback = null;
        trackingListener = null;
    }

    private void requestRender() {
        if (faceUnityCallback != null) {
            faceUnityCallback.onRenderRequested();
        }
    }
}
