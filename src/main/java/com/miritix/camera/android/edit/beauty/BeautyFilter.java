/*
 * GPU filter that passes each frame's texture through a FURenderer for beauty and face-shaping
 * effects, then draws the texture it gets back with a pass-through shader. The constructor builds
 * the renderer for up to 4 faces, with no EGL context of its own and no image read-back, and
 * registers this object for tracking-status changes; those are forwarded to a DetectionListener on
 * the UI thread. Setters turn 0–100 slider values into the renderer's float levels, and the
 * face-shape ones also switch face detection on. Face data given to setFaceData goes into every
 * drawFrame call until cleared, bypass skips the renderer, and onDestroy releases it after the
 * base filter.
 */
package com.miritix.camera.android.edit.beauty;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.edit.beauty.Utils.DetectionListener;
import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.faceunity.FaceDetectCallback;
import com.miritix.camera.faceunity.FaceUnityCallback;
import com.miritix.camera.faceunity.FURenderer;
import com.miritix.camera.faceunity.entity.StickerEffect;

import java.nio.FloatBuffer;

public class BeautyFilter extends GPUImageFilter implements FURenderer.OnTrackingStatusChangedListener {

    public final FURenderer renderer;

    /**
     * UI-side listener for face presence, separate from the FaceUnityCallback given to the
     * constructor; it may be null.
     */
    public DetectionListener callback;

    /**
     * Optional frame bytes and their size, passed to every drawFrame; null until setFaceData is
     * called and again after clearFaceData.
     */
    public byte[] faceData;

    public int faceWidth, faceHeight;

    public boolean bypass;

    public BeautyFilter(FaceUnityCallback callback) {
        this(callback, null);
    }

    public BeautyFilter(FaceUnityCallback callback, FaceDetectCallback detectCallback) {
        // Both shaders are pass-through: the vertex shader copies position and texture
        // coordinates, and the fragment shader samples the input unchanged, so any visible effect
        // comes from the renderer's output texture.
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                "varying highp vec2 textureCoordinate;\n \nuniform sampler2D inputImageTexture;\n \nvoid main()\n{\n     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}");
        FURenderer.Builder builder = new FURenderer.Builder(CameraApp.getApplication());
        builder.maxFaces(4);
        builder.createEGLContext(false);
        builder.needReadBackImage(false);
        builder.defaultEffect((StickerEffect) null);
        builder.inputTextureType(0);
        builder.setOnTrackingStatusChangedListener(this);
        renderer = builder.build();
        renderer.setFaceUnityCallback(callback);
        if (detectCallback != null) {
            renderer.setFaceDetectCallback(detectCallback);
        }
    }

    public void setBypass(boolean bypass) {
        this.bypass = bypass;
    }

    public void setColorLevel(int index) {
        // Multiplying by 1.0f forces float division, so 50 becomes 0.5 rather than the integer
        // result 0.
        renderer.setColorLevel(index * 1.0f / 100);
    }

    public void setRedLevel(int index) {
        renderer.setRedLevel(index / 100.0f);
    }

    public void setThinFaceLevel(int index) {
        setFaceDetect(true);
        // Scaled by 2, so 0–100 maps to 0.0–2.0, e.g. 30 gives 0.6; face detection is switched on
        // before the level is set.
        renderer.setThinFaceLevel(index * 2.0f / 100);
    }

    public void setEyeEnlargeLevel(int index) {
        setFaceDetect(true);
        renderer.setEyeEnlargeLevel(index * 2.0f / 100);
    }

    /**
     * Skin smoothing: a 0–100 slider as the renderer's blur level 0.0–1.0.
     */
    public void setSmoothLevel(int index) {
        renderer.setBlurLevel(index / 100.0f);
    }

    public void setCheekThinLevel(int index) {
        renderer.setCheekThinLevel(index * 1.0f / 100);
    }

    public void setFaceData(byte[] faceData, int faceWidth, int faceHeight) {
        this.faceData = faceData;
        this.faceWidth = faceWidth;
        this.faceHeight = faceHeight;
    }

    public void setSkinBlur(boolean blur) {
        // Writes the same blur level as setSmoothLevel, so whichever call comes last wins, e.g.
        // true replaces a slider value of 40 (0.4) with 1.0.
        renderer.setBlurLevel(blur ? 1.0f : 0.0f);
    }

    public void clearFaceData() {
        // Clears only the array; width and height keep their old values, and drawFrame then
        // receives null data.
        this.faceData = null;
    }

    public void setFaceDetect(boolean detect) {
        this.renderer.setFaceDetect(detect);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        renderer.release();
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // In bypass the input texture is drawn unchanged and the renderer is not called; otherwise
        // the texture id returned by drawFrame is drawn.
        int texture = bypass ? textureId : renderer.drawFrame(faceData, textureId, faceWidth, faceHeight);
        super.onDraw(texture, cubeBuffer, textureBuffer);
    }

    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        super.onOutputSizeChanged(width, height);
        // The renderer is told of the resize after the base filter has recorded the new size.
        renderer.onSizeChanged();
    }

    public void setCallback(DetectionListener listener) {
        this.callback = listener;
    }

    @Override
    public void onTrackingStatusChanged(final int trackingStatus) {
        // Posted so the listener runs on the UI thread whatever thread delivers the status.
        CameraApp.postRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The callback is read when the runnable runs, so a listener set or cleared in the
                // meantime is the one that counts.
                if (callback != null) {
                    // Any positive status is reported as true; zero or negative as false.
                    callback.onDetectionChanged(trackingStatus > 0 ? true : false);
                }
            }
        });
    }
}
