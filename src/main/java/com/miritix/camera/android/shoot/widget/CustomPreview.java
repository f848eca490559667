package com.miritix.camera.android.shoot.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.View;
import android.widget.FrameLayout;

import com.miritix.camera.android.edit.beauty.BeautyFilter;
import com.miritix.camera.android.edit.beauty.Utils.DetectionListener;
import com.miritix.camera.android.filter.camera.CameraControl;
import com.miritix.camera.android.filter.camera.CameraListener;
import com.miritix.camera.android.filter.camera.CameraPresenter;
import com.miritix.camera.android.filter.camera.CameraRenderer;
import com.miritix.camera.android.filter.camera.CaptureListener;
import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.filter.core.GPUImageFilterGroup;
import com.miritix.camera.android.filter.utils.TextureRotationUtil;
import com.miritix.camera.android.log.AppLogger;
import com.miritix.camera.android.shoot.common.FocusLockController;
import com.miritix.camera.android.shoot.common.ShootMode;
import com.miritix.camera.android.shoot.common.StoragePaths;
import com.miritix.camera.android.shoot.utils.PrefsUtil;
import com.miritix.camera.faceunity.FaceUnityController;
import com.sq.magic.camera.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The camera preview of the camera page. The android.hardware.Camera device feeds the GL
 * CameraPresenter/CameraRenderer, which draws it through the beauty/sticker filter, the colour
 * filter and the art filter, and reads a frame back for a photo. A FocusView on top turns taps
 * into focus areas and pinches into zoom; FocusLockController refocuses when the device comes to
 * rest. Clips are recorded from the camera with MediaRecorder. Camera work runs on its own
 * thread, because starting the preview waits for the GL thread's SurfaceTexture.
 */
public class CustomPreview extends FrameLayout implements FocusView.FocusCallback, CameraListener,
        FocusLockController.StillCallback {

    public static final String TAG = "CustomPreview";

    public enum CropMode {RATTO_3_4, RATIO_1_1, RATTO_9_16, LIVE}

    public GLSurfaceView glSurfaceView;
    public FocusView focusView;
    public GridLinesView gridView;
    public CameraPresenter presenter;
    public BeautyFilter beautyFilter;
    public GPUImageFilter colorFilter = new GPUImageFilter();
    public GPUImageFilter artFilter = new GPUImageFilter();

    public FocusLockController mSensorControler;

    public HandlerThread cameraThread;
    public Handler cameraHandler;
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    public volatile Camera camera;
    public Camera.Size previewSize;
    public int cameraOrientation;
    public volatile boolean frontCamera;
    public Activity activity;

    public CropMode cropMode = CropMode.RATTO_9_16;
    public ShootMode cameraMode = ShootMode.PHOTO;
    public boolean pageSelected;
    public boolean paused = true;
    public boolean gridOn;
    public int zoom;

    public CameraControl recordingListener;
    public MediaRecorder recorder;
    public String recordPath;
    public long recordStart;
    public boolean recording;
    public Runnable recordTick = new Runnable() {
        @Override
        public void run() {
            if (recording) {
                if (recordingListener != null) {
                    recordingListener.setDelay(SystemClock.uptimeMillis() - recordStart);
                }
                mainHandler.postDelayed(this, 100);
            }
        }
    };

    public CustomPreview(Context context) {
        this(context, null);
    }

    public CustomPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        glSurfaceView = new GLSurfaceView(context);
        addView(glSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        gridView = new GridLinesView(context);
        gridView.setVisibility(GONE);
        addView(gridView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        focusView = new FocusView(context);
        focusView.setOnFocusChangeListener(this);
        addView(focusView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        presenter = new CameraPresenter(context);
        presenter.setGLSurfaceView(glSurfaceView);
        presenter.setCameraListener(this);
        beautyFilter = new BeautyFilter(null);
        applyFilters();

        mSensorControler = FocusLockController.getInstance(context);
        mSensorControler.addStillCallback(this);

        cameraThread = new HandlerThread("camera");
        // Starting the preview can wait for a GL surface that never comes (no GL thread runs on
        // a host without a display); such a wait must not keep the process alive.
        cameraThread.setDaemon(true);
        cameraThread.start();
        cameraHandler = new Handler(cameraThread.getLooper());
    }

    // ---- filters ----

    /**
     * slot 1 sets the colour filter, 2 the art filter, -1 both. A real art filter and a real
     * colour filter or sticker exclude each other: the recording listener's setEnabled tells the
     * page which panel to clear.
     */
    public void setFilter(GPUImageFilter filter, GPUImageFilter art, int slot) {
        if (slot == 1 || slot == -1) {
            colorFilter = filter != null ? filter : new GPUImageFilter();
        }
        if (slot == 2 || slot == -1) {
            artFilter = art != null ? art : new GPUImageFilter();
        }
        if (slot == 2 && isEffect(artFilter)) {
            colorFilter = new GPUImageFilter();
            if (recordingListener != null) {
                recordingListener.setEnabled(true);
            }
        } else if (slot == 1 && isEffect(colorFilter)) {
            artFilter = new GPUImageFilter();
            if (recordingListener != null) {
                recordingListener.setEnabled(false);
            }
        }
        applyFilters();
    }

    public static boolean isEffect(GPUImageFilter filter) {
        return filter != null && filter.getClass() != GPUImageFilter.class;
    }

    public void removeArtFilter() {
        artFilter = new GPUImageFilter();
        applyFilters();
    }

    /**
     * Beauty and stickers first, then the colour filter, then the art filter. The beauty filter
     * is kept across switches; the renderer destroys the rest of the old chain on its GL thread.
     */
    public final void applyFilters() {
        GPUImageFilterGroup group = new GPUImageFilterGroup();
        group.addFilter(beautyFilter);
        group.addFilter(colorFilter);
        group.addFilter(artFilter);
        presenter.glRenderer.switchFilter(group, beautyFilter);
        presenter.requestRender();
    }

    public FaceUnityController getFURenderer() {
        return beautyFilter.renderer;
    }

    public void setFaceDetectStateListener(DetectionListener listener) {
        beautyFilter.setCallback(listener);
    }

    // ---- page state ----

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setPageSelected(boolean selected) {
        pageSelected = selected;
    }

    public void setVideoRecordingListener(CameraControl listener) {
        recordingListener = listener;
    }

    public void setCameraMode(ShootMode mode) {
        cameraMode = mode;
    }

    public ShootMode getCameraMode() {
        return cameraMode;
    }

    public void onResume() {
        paused = false;
        glSurfaceView.onResume();
        if (pageSelected) {
            cameraHandler.post(new Runnable() {
                @Override
                public void run() {
                    openCamera();
                }
            });
        }
        if (recordingListener != null) {
            recordingListener.onResume();
        }
    }

    /**
     * Stops a clip that is recording and gives the camera back while the page is not shown.
     */
    public void onPause() {
        paused = true;
        if (recording) {
            videoRecord();
        }
        asyncReleaseCamera();
        glSurfaceView.onPause();
        if (recordingListener != null) {
            recordingListener.onPause();
        }
    }

    public void destroy() {
        if (recording) {
            videoRecord();
        }
        mSensorControler.removeStillCallback(this);
        cameraHandler.post(new Runnable() {
            @Override
            public void run() {
                releaseCamera();
                presenter.onDestroy();
            }
        });
        cameraThread.quitSafely();
    }

    // ---- camera device ----

    public boolean isFrontCamera() {
        return frontCamera;
    }

    /**
     * Chooses the facing used the next time the camera opens.
     */
    public void setCameraId(boolean front) {
        frontCamera = front;
    }

    public void asyncReleaseCamera() {
        cameraHandler.post(new Runnable() {
            @Override
            public void run() {
                releaseCamera();
            }
        });
    }

    /**
     * Reopens the camera: with keepFacing the same one (a new ratio or mode), else the other one.
     */
    public void asyncSwitchCamera(boolean keepFacing) {
        if (!keepFacing) {
            frontCamera = !frontCamera;
        }
        cameraHandler.post(new Runnable() {
            @Override
            public void run() {
                releaseCamera();
                if (pageSelected && !paused) {
                    openCamera();
                }
            }
        });
    }

    public static int findCameraId(boolean front) {
        int facing = front ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return 0;
    }

    /**
     * On the camera thread. The preview size is the supported one whose shape is closest to the
     * crop, preferring the larger; the renderer crops the rest.
     */
    public void openCamera() {
        if (camera != null) {
            return;
        }
        Camera opened = null;
        try {
            int cameraId = findCameraId(frontCamera);
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            cameraOrientation = info.orientation;
            opened = Camera.open(cameraId);
            Camera.Parameters params = opened.getParameters();
            previewSize = choosePreviewSize(params.getSupportedPreviewSizes(), cropRatio(cropMode));
            if (previewSize != null) {
                params.setPreviewSize(previewSize.width, previewSize.height);
            }
            List<String> focusModes = params.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            opened.setParameters(params);
            camera = opened;
            zoom = 0;
            mSensorControler.resetLock();
            previewSize = opened.getParameters().getPreviewSize();
            presenter.configureCamera(opened, cameraOrientation, frontCamera, false,
                    previewSize.width, previewSize.height);
        } catch (Throwable t) {
            AppLogger.logException(TAG, "open camera", t);
            if (opened != null && camera != opened) {
                opened.release();
            }
        }
    }

    public void releaseCamera() {
        Camera current = camera;
        if (current == null) {
            return;
        }
        camera = null;
        try {
            current.setPreviewCallbackWithBuffer(null);
            current.stopPreview();
            current.release();
        } catch (Throwable t) {
            AppLogger.logException(TAG, "release camera", t);
        }
    }

    /**
     * Height over width of the shown preview: 16:9, 4:3 or 1:1.
     */
    public static float cropRatio(CropMode mode) {
        if (mode == CropMode.RATTO_3_4) {
            return 4f / 3f;
        } else if (mode == CropMode.RATIO_1_1 || mode == CropMode.LIVE) {
            return 1f;
        }
        return 16f / 9f;
    }

    public static Camera.Size choosePreviewSize(List<Camera.Size> sizes, float ratio) {
        Camera.Size best = null;
        float bestDiff = Float.MAX_VALUE;
        if (sizes == null) {
            return null;
        }
        for (Camera.Size size : sizes) {
            // Camera sizes are landscape: width is the long side.
            float diff = Math.abs((float) size.width / size.height - Math.max(ratio, 4f / 3f));
            if (best == null || diff < bestDiff - 0.01f
                    || (Math.abs(diff - bestDiff) <= 0.01f && size.width * size.height > best.width * best.height)) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }

    // ---- crop and grid ----

    public void setCropMode(int previewType) {
        if (previewType == 1) {
            setCropMode(CropMode.RATTO_3_4);
        } else if (previewType == 2) {
            setCropMode(CropMode.RATIO_1_1);
        } else {
            setCropMode(CropMode.RATTO_9_16);
        }
    }

    /**
     * Places the preview for the crop: 16:9 fills the page; 3:4 and 1:1 sit under the top bar
     * (3:4 at the very top when it does not fit there). The margins are kept for the photo
     * preview screen as preview_margin_top/bottom.
     */
    public void setCropMode(CropMode mode) {
        cropMode = mode;
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        int height = getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
        int top = 0;
        int previewHeight = height;
        if (mode != CropMode.RATTO_9_16) {
            previewHeight = Math.round(width * cropRatio(mode));
            boolean reset = mode == CropMode.RATTO_3_4 && CameraButtomView.isMarginReset(getContext());
            top = reset ? 0 : getResources().getDimensionPixelSize(R.dimen.camera_top_bar_height);
        }
        int bottom = Math.max(0, height - top - previewHeight);
        for (View child : new View[]{glSurfaceView, gridView, focusView}) {
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            lp.topMargin = top;
            lp.height = mode == CropMode.RATTO_9_16 ? LayoutParams.MATCH_PARENT : previewHeight;
            child.setLayoutParams(lp);
        }
        PrefsUtil.putInt(getContext(), "preview_margin_top", top);
        PrefsUtil.putInt(getContext(), "preview_margin_bottom", bottom);
    }

    public boolean switchGridlines() {
        gridOn = !gridOn;
        gridView.setVisibility(gridOn ? VISIBLE : GONE);
        return gridOn;
    }

    /**
     * Work on the open camera, on the camera thread; nothing when it is closed by then. A
     * failure is logged, never thrown to the page.
     */
    public interface CameraTask {
        void run(Camera camera) throws Exception;
    }

    public final void onCamera(final String what, final CameraTask task) {
        cameraHandler.post(new Runnable() {
            @Override
            public void run() {
                Camera current = camera;
                if (current == null) {
                    return;
                }
                try {
                    task.run(current);
                } catch (Throwable t) {
                    AppLogger.logException(TAG, what, t);
                }
            }
        });
    }

    // ---- photo ----

    /**
     * The renderer reads the next frames back while the listener wants a bitmap. With flash on
     * the back camera's torch lights for the shot.
     */
    public void takePicture(CaptureListener listener, boolean flash) {
        if (flash && !frontCamera) {
            setTorch(true);
        }
        presenter.setCaptureListener(listener);
    }

    public void asyncTakePhotoTorchOFF() {
        setTorch(false);
    }

    public final void setTorch(final boolean on) {
        onCamera("torch", new CameraTask() {
            @Override
            public void run(Camera current) {
                Camera.Parameters params = current.getParameters();
                List<String> modes = params.getSupportedFlashModes();
                String mode = on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
                if (modes != null && modes.contains(mode)) {
                    params.setFlashMode(mode);
                    current.setParameters(params);
                }
            }
        });
    }

    // ---- video ----

    public boolean isRecording() {
        return recording;
    }

    /**
     * Starts a clip, or stops the one recording. Elapsed time goes to the listener's setDelay
     * every 100 ms and once more at the stop; a stopped clip goes to setPreference(path,
     * duration), with a null path when nothing usable was written.
     */
    public void videoRecord() {
        if (recording) {
            stopRecord();
        } else {
            startRecord();
        }
    }

    public final void startRecord() {
        Camera current = camera;
        if (current == null || previewSize == null) {
            return;
        }
        boolean audio = ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.RECORD_AUDIO)
                == android.content.pm.PackageManager.PERMISSION_GRANTED;
        new File(StoragePaths.tempDirPath).mkdirs();
        recordPath = StoragePaths.tempDirPath + "clip_" + System.currentTimeMillis() + ".mp4";
        try {
            current.unlock();
            recorder = new MediaRecorder();
            recorder.setCamera(current);
            if (audio) {
                recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            }
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            if (audio) {
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            }
            recorder.setVideoSize(previewSize.width, previewSize.height);
            recorder.setVideoFrameRate(30);
            recorder.setVideoEncodingBitRate(previewSize.width * previewSize.height * 4);
            recorder.setOrientationHint(recordOrientation());
            recorder.setOutputFile(recordPath);
            recorder.prepare();
            recorder.start();
            recording = true;
            recordStart = SystemClock.uptimeMillis();
            mainHandler.post(recordTick);
        } catch (Throwable t) {
            AppLogger.logException(TAG, "start record", t);
            releaseRecorder(current);
        }
    }

    public final void stopRecord() {
        Camera current = camera;
        recording = false;
        mainHandler.removeCallbacks(recordTick);
        final long duration = SystemClock.uptimeMillis() - recordStart;
        String path = recordPath;
        try {
            recorder.stop();
        } catch (Throwable t) {
            // Stopping right after the start leaves no valid file.
            AppLogger.logException(TAG, "stop record", t);
            new File(path).delete();
            path = null;
        }
        releaseRecorder(current);
        // The finished clip is announced after the caller's own handling of the stop, as a
        // recorder finishing its file would; first a last tick with the clip's full length, so
        // the timer and the shutter ring end on it.
        final String clipPath = path;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (recordingListener != null) {
                    recordingListener.setDelay(duration);
                    recordingListener.setPreference(clipPath, duration);
                }
            }
        });
    }

    public final void releaseRecorder(Camera current) {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        if (current != null) {
            try {
                current.lock();
            } catch (Throwable t) {
                AppLogger.logException(TAG, "lock camera", t);
            }
        }
    }

    /**
     * The clip's rotation: the camera's mounting angle against the screen's rotation, mirrored
     * for the front camera.
     */
    public final int recordOrientation() {
        int degrees = 0;
        if (activity != null) {
            int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
            degrees = rotation == Surface.ROTATION_90 ? 90 : rotation == Surface.ROTATION_180 ? 180
                    : rotation == Surface.ROTATION_270 ? 270 : 0;
        }
        return frontCamera ? (cameraOrientation + degrees) % 360 : (cameraOrientation - degrees + 360) % 360;
    }

    // ---- focus ----

    @Override
    public void onFocusChange(final Rect area, boolean status) {
        final int width = focusView.getWidth();
        final int height = focusView.getHeight();
        // The preview's texture corners, as the renderer turns and mirrors the camera image.
        CameraRenderer shown = presenter.glRenderer;
        final float[] texture = TextureRotationUtil.getRotation(shown.rotation, shown.flipHorizontal, shown.flipVertical);
        cameraHandler.post(new Runnable() {
            @Override
            public void run() {
                Camera current = camera;
                if (current == null || width == 0 || height == 0) {
                    mSensorControler.resume();
                    return;
                }
                try {
                    Camera.Parameters params = current.getParameters();
                    List<Camera.Area> areas = new ArrayList<>();
                    areas.add(new Camera.Area(toCameraArea(area, width, height, texture), 1000));
                    if (params.getMaxNumFocusAreas() > 0) {
                        params.setFocusAreas(areas);
                    }
                    if (params.getMaxNumMeteringAreas() > 0) {
                        params.setMeteringAreas(areas);
                    }
                    List<String> modes = params.getSupportedFocusModes();
                    if (modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                        params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                    }
                    current.setParameters(params);
                    current.cancelAutoFocus();
                    current.autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera cam) {
                            mSensorControler.resume();
                        }
                    });
                } catch (Throwable t) {
                    AppLogger.logException(TAG, "focus", t);
                    mSensorControler.resume();
                }
            }
        });
    }

    /**
     * View coordinates to the camera's -1000..1000 area space, clamped to it. texture holds the
     * preview's texture corners (bottom-left, bottom-right, top-left, top-right), so the area is
     * turned and mirrored back onto the sensor's image as the preview shows it.
     */
    public static Rect toCameraArea(Rect area, int width, int height, float[] texture) {
        float[] view = {area.left / (float) width, area.top / (float) height, area.right / (float) width, area.bottom / (float) height};
        int[] sensor = new int[4];
        for (int i = 0; i < 4; i += 2) {
            for (int k = 0; k < 2; k++) {
                // From the top-left corner, along the view's width (to top-right) and height (to bottom-left).
                float t = texture[4 + k] + view[i] * (texture[6 + k] - texture[4 + k]) + view[i + 1] * (texture[k] - texture[4 + k]);
                sensor[i + k] = clamp(Math.round(t * 2000 - 1000));
            }
        }
        int left = Math.min(sensor[0], sensor[2]);
        int top = Math.min(sensor[1], sensor[3]);
        int right = Math.max(sensor[0], sensor[2]);
        int bottom = Math.max(sensor[1], sensor[3]);
        return new Rect(left, top, Math.max(right, left + 1), Math.max(bottom, top + 1));
    }

    public static int clamp(int v) {
        return Math.max(-1000, Math.min(1000, v));
    }

    /**
     * A tap the page uses itself (closing a panel, a touch shot) does not focus.
     */
    @Override
    public boolean isFocusBlocked() {
        return recordingListener != null && recordingListener.isEnabled();
    }

    /**
     * A tap holds off the refocus on rest until its own focus is done.
     */
    @Override
    public void onFocusStart() {
        mSensorControler.suspend();
    }

    @Override
    public void onScale(final ScaleGestureDetector detector) {
        final boolean zoomIn = detector.getScaleFactor() > 1f;
        onCamera("zoom", new CameraTask() {
            @Override
            public void run(Camera current) {
                Camera.Parameters params = current.getParameters();
                if (params.isZoomSupported()) {
                    zoom = Math.max(0, Math.min(params.getMaxZoom(), zoom + (zoomIn ? 1 : -1)));
                    params.setZoom(zoom);
                    current.setParameters(params);
                }
            }
        });
    }

    /**
     * The device came to rest after moving: refocus, unless a tap's focus holds.
     */
    @Override
    public void onStill() {
        if (mSensorControler.isFocusLocked()) {
            return;
        }
        onCamera("refocus", new CameraTask() {
            @Override
            public void run(Camera current) {
                current.cancelAutoFocus();
                current.autoFocus(null);
            }
        });
    }

    // ---- renderer callbacks ----

    @Override
    public void cameraData(byte[] data) {
        Camera.Size size = previewSize;
        if (data != null && size != null) {
            beautyFilter.setFaceData(data, size.width, size.height);
        } else {
            beautyFilter.clearFaceData();
        }
    }

    @Override
    public void onFrameAvaliable(long timestamp) {
        glSurfaceView.requestRender();
    }

    @Override
    public void onSurfaceTextureCreated(SurfaceTexture surfaceTexture) {
    }

    /**
     * The rule-of-thirds grid over the preview.
     */
    public static class GridLinesView extends View {
        public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public GridLinesView(Context context) {
            super(context);
            paint.setColor(ContextCompat.getColor(context, R.color.camera_grid_line));
            paint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
        }

        @Override
        public void onDraw(Canvas canvas) {
            float w = getWidth();
            float h = getHeight();
            for (int i = 1; i < 3; i++) {
                canvas.drawLine(w * i / 3, 0, w * i / 3, h, paint);
                canvas.drawLine(0, h * i / 3, w, h * i / 3, paint);
            }
        }
    }
}
