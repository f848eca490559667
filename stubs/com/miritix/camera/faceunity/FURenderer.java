package com.miritix.camera.faceunity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.miritix.camera.android.util.facelib.FaceDetector;
import com.miritix.camera.faceunity.entity.StickerEffect;

import java.nio.ByteBuffer;

/**
 * Stand-in for the FaceUnity face SDK wrapper (native face tracking and beauty rendering, which
 * is not part of this project and is not rebuilt). It keeps the levels and effect it is given,
 * passes every frame through unchanged (drawFrame returns the input texture), tracks a face
 * (status 1, else 0, reported when it changes) where the project's FaceDetector finds one in the
 * image it is handed, and answers the render and detection callbacks.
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
     * Returns the input texture: no beauty is drawn. With face detection on, the tracking result
     * for the image is reported: 1 where it holds a face, else 0.
     */
    public int drawFrame(byte[] image, int textureId, int width, int height) {
        if (faceDetect) {
            // The status here is 1 or 0 whatever maxFaces is, where FaceUnity's tracking reports
            // how many faces it tracks.
            int status = image != null && FaceDetector.hasFace(toBitmap(image, width, height)) ? 1 : 0;
            if (trackingStatus != status) {
                trackingStatus = status;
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

    /**
     * The image as its callers hand it: the editor's photo as a bitmap's ARGB_8888 pixels (R, G, B,
     * A a pixel), the camera's NV21 preview frame (the luma plane, then V and U for each 2x2 block).
     */
    private static Bitmap toBitmap(byte[] image, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (image.length == width * height * 4) {
            bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(image));
            return bitmap;
        }
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int luma = image[y * width + x] & 0xff;
                int chroma = width * height + y / 2 * width + (x & ~1);
                int v = (image[chroma] & 0xff) - 128;
                int u = (image[chroma + 1] & 0xff) - 128;
                pixels[y * width + x] = Color.rgb(clamp(luma + 1.402f * v),
                        clamp(luma - 0.344f * u - 0.714f * v), clamp(luma + 1.772f * u));
            }
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    private static int clamp(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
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
