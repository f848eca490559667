/*
 * Edit controller that previews a BeautyFilter's thin-face effect over the current bitmap, using
 * its bottom bar as a detection-failure panel. initFunction hides that panel, enables the seek
 * bar, copies the source pixels into a buffer for a new BeautyFilter and installs it at strength
 * 50. After that, touched seek bar moves set the thin-face level. Each detection callback counts
 * frames without a detected face and, after too many, shows the panel and disables the seek bar;
 * while the panel is visible, applyAdjustment and goBack return early. reset, run from
 * onFunctionShown, drops the face data and buffer and restores a plain GPUImageFilter.
 */
package com.miritix.camera.android.edit.beauty.facelift;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.miritix.camera.android.analytics.EventTracker;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.edit.PhotoEditActivity;
import com.miritix.camera.android.edit.base.BaseEditController;
import com.miritix.camera.android.edit.base.EditView;
import com.miritix.camera.android.edit.beauty.BeautyFilter;
import com.miritix.camera.android.edit.beauty.Utils.DetectionListener;
import com.miritix.camera.android.edit.ui.NumberSeekBar;
import com.miritix.camera.android.filter.camera.CaptureListener;
import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.faceunity.FaceDetectCallback;
import com.miritix.camera.faceunity.FaceUnityCallback;
import com.sq.magic.camera.R;

import java.nio.ByteBuffer;

public class FaceliftEditFragment extends BaseEditController<View, View, View>
        implements SeekBar.OnSeekBarChangeListener, DetectionListener,
        CaptureListener, View.OnClickListener {
    public NumberSeekBar seekBar;
    /**
     * Set by applyAdjustment only when the failure panel is hidden, read by wantsBitmap and
     * cleared in onBitmapReady.
     */
    public boolean changed;
    public BeautyFilter beautyFilter;
    public View closeButton;
    public View tipIcon;
    public GPUImageFilter gpuFilter;
    public ByteBuffer pixelBuffer;
    /**
     * False while the BeautyFilter is active and true after reset; it gates the render requests
     * from the detection callback.
     */
    public boolean idle;

    /**
     * Latched true by onDetectionChanged(true) or by the give-up path in detectCallback; only
     * reset clears it.
     */
    public boolean detected;
    /**
     * Number of detection callbacks without a detection; reset puts it back to 0.
     */
    public int detectCount;

    @Override
    public float getTabHeight() {
        return getResources2().getDimension(R.dimen.edit_default_tab_Height);
    }

    @Override
    public View createTopView() {
        return null;
    }

    @Override
    public View createBottomView() {
        View view = LayoutInflater.from(getContext()).inflate(
                R.layout.facelift_seekbar, null);
        // Width -1 and height -2 are MATCH_PARENT and WRAP_CONTENT.
        view.setLayoutParams((new android.view.ViewGroup.LayoutParams(-1, -2)));

        return view;
    }

    @Override
    public View createBottomBarView() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                -2, -2);
        View view = LayoutInflater.from(getContext()).inflate(
                R.layout.facelift_detection_fail_layout, null);

        closeButton = view.findViewById(R.id.face_detection_fail_close);
        tipIcon = view.findViewById(R.id.tip_icon);

        // The -2 sizes given to the constructor are overwritten here, so the panel fills its
        // parent in both directions.
        params.width = -1;
        params.height = -1;

        view.setLayoutParams(params);

        // This controller handles clicks from both views; initFunction also registers it on the
        // whole panel, where onClick matches neither view and does nothing.
        closeButton.setOnClickListener(this);
        tipIcon.setOnClickListener(this);

        return view;
    }

    @Override
    public void initFunction(EditView editView, boolean firstTime) {
        // The views and the plain filter are set up once; later calls reuse them.
        if (firstTime) {
            seekBar = (NumberSeekBar) bottomView
                    .findViewById(R.id.face_number_seekbar);
            seekBar.setOnSeekbarChangeListener(this);

            gpuFilter = new GPUImageFilter();
        }

        // Undoes an earlier failure by re-enabling the seek bar and hiding the panel, because
        // detection starts over with the new BeautyFilter.
        seekBar.setEnabled(true);
        bottomBarView.setVisibility(View.GONE);
        bottomBarView.setOnClickListener(this);

        idle = false;
        setFiltFrameListener(this);

        Bitmap bitmap = bitmapSource.getValue();
        // allocate gives a heap buffer, so array() below returns the backing array with the copied
        // pixels regardless of the buffer position.
        pixelBuffer = ByteBuffer.allocate(bitmap.getByteCount());
        bitmapSource.getValue().copyPixelsToBuffer(pixelBuffer);

        beautyFilter = new BeautyFilter(renderCallback, detectCallback);
        beautyFilter.setCallback(this);
        beautyFilter.setFaceData(pixelBuffer.array(), bitmap.getWidth(),
                bitmap.getHeight());

        // The level is applied directly because onProgressChanged acts only when isTouched is
        // true; setProgress(50) keeps the bar in step.
        applyStrength(50);
        setFilter(beautyFilter);

        setConfirmEnable(true);
        setCompareEnable(true);

        seekBar.setProgress(50);
        setBottomBarName(R.string.edit_facelift);

        EventTracker.trackEvent(getContext(), "FaceliftCli");
    }

    @Override
    public void release() {

    }

    @Override
    public void onFunctionShown(EditView editView) {
        reset();
    }

    @Override
    public float getBottomBarHeight() {

        return getResources2()
                .getDimension(R.dimen.edit_bottom_bar_height);
    }

    @Override
    public boolean supportsCompare() {
        return true;
    }

    @Override
    public boolean supportsConfirm() {
        return true;
    }

    @Override
    public boolean supportsRedo() {
        return true;
    }

    @Override
    public boolean supportsUndo() {
        return false;
    }

    @Override
    public boolean supportsShowBase() {
        return false;
    }

    @Override
    public boolean wantsBitmap() {
        return changed;
    }

    /**
     * Restores the activity's bottom line background, which the failure path hides, before
     * returning to the parent.
     */
    @Override
    public boolean handleBack() {
        ((PhotoEditActivity) getContext()).setBottomLineBgVisiable(true);
        returnToParent();
        return true;
    }

    @Override
    public boolean onActivityResult(Intent data) {
        return false;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean isTouched) {
        if (isTouched) {
            applyStrength(progress);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public boolean applyAdjustment() {
        // While the failure panel shows, confirming reports success without setting changed.
        if (bottomBarView.getVisibility() == View.VISIBLE)
            return true;
        changed = true;
        EventTracker.trackEventLabel(getContext(), "FaceliftUsed", seekBar.getProgress() + "");
        return true;
    }

    @Override
    public boolean supportsTouch() {
        return false;
    }

    @Override
    public boolean goBack() {
        // While the failure panel shows, this returns true without calling returnToParent, so the
        // screen stays.
        if (bottomBarView.getVisibility() == View.VISIBLE)
            return true;
        returnToParent();
        return false;
    }

    public final void applyStrength(int p) {
        beautyFilter.setThinFaceLevel(p);
    }

    public final void reset() {
        // beautyFilter is dereferenced below without a null check, so reset needs initFunction to
        // have run first.
        detected = false;

        if (pixelBuffer != null) {
            // clear only rewinds the buffer; the reference is dropped so the next initFunction
            // allocates a new one.
            pixelBuffer.clear();
            pixelBuffer = null;
        }
        idle = true;
        detectCount = 0;

        beautyFilter.clearFaceData();

        // The frame listener is removed and the plain GPUImageFilter is reinstalled until the next
        // initFunction builds a fresh BeautyFilter.
        setFiltFrameListener(null);
        setFilter(gpuFilter);
    }

    @Override
    public void onBitmapReady(Bitmap bitmap) {
        // Cleared so that wantsBitmap returns false until another confirm; the source update and
        // return are posted to the UI thread.
        changed = false;
        CameraApp.postRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateSrcBitmap(bitmap);
                returnToParent();
            }
        });
    }

    @Override
    public void onCompareToggled(boolean on) {
        // Bypasses the filter while compare is on and requests a render so the view redraws
        // immediately.
        beautyFilter.setBypass(on);
        requestRender();
    }

    @Override
    public void onClick(View view) {
        // Both views make the same navigationToFunction(24, false) call; a click on any other
        // view, such as the panel itself, is ignored.
        if (view == closeButton) {
            navigationToFunction(24, false);
        } else if (view == tipIcon) {
            navigationToFunction(24, false);
        }
    }

    // Shows the failure view once detection has not succeeded after more than 50 frames
    public FaceDetectCallback detectCallback = new FaceDetectCallback() {
        @Override
        public void onFrameDetected() {
            if (!isDetected()) {
                // The check runs before the increment: counts 0 through 50 are incremented, so the
                // 52nd undetected frame sees 51 and shows the failure panel.
                if (getDetectCount() > 50) {
                    CameraApp.postRunOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Shows the panel, hides the activity's bottom line background and
                            // disables the seek bar; initFunction re-enables the bar and hides the
                            // panel, and handleBack restores the background.
                            getDetectFailView().setVisibility(View.VISIBLE);
                            ((PhotoEditActivity)getContext()).setBottomLineBgVisiable(false);
                            getSeekBar().setEnabled(false);
                        }
                    });

                    // Latching detected stops further counting until reset, and returning skips
                    // this frame's render.
                    setDetected(true);
                    return;

                } else {
                    incrementDetectCount();
                }
            }

            // Once reset has run, idle blocks the render.
            if (!isIdle()) {
                requestRender();
            }
        }
    };

    private NumberSeekBar getSeekBar() {
        return seekBar;
    }

    public FaceUnityCallback renderCallback = new FaceUnityCallback() {
        @Override
        public void onRenderRequested() {
            requestRender();
        }
    };

    private boolean isIdle() {
        return idle;
    }

    private int getDetectCount() {
        return detectCount;
    }

    private void incrementDetectCount() {
        detectCount++;
    }

    private boolean isDetected() {
        return detected;
    }

    private void setDetected(boolean detected) {
        this.detected = detected;
    }

    @Override
    public void onDetectionChanged(boolean detected) {
        // Only a change from false to true is recorded; a later false report cannot clear the flag
        // or undo the give-up path.
        if (!this.detected)
            this.detected = detected;
    }

    /**
     * The bottom bar view serves as the detection-failure panel.
     */
    private View getDetectFailView() {
        return bottomBarView;
    }

}
