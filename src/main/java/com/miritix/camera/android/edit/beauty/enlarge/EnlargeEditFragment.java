/*
 * Eye-enlarge edit controller that previews a face-tracking BeautyFilter over the current bitmap.
 * initFunction copies the source pixels into a buffer, gives them to a new BeautyFilter with the
 * render and detection callbacks, and installs it at strength 50. After that, touched seek bar
 * moves change the eye enlarge level. Each detection callback counts frames without a detected
 * face and, unless the controller is idle, requests a render. reset, run from onFunctionShown,
 * drops the face data and buffer, marks the controller idle and restores a plain GPUImageFilter.
 * Confirming sets changed so that wantsBitmap requests the result, which onBitmapReady stores as
 * the new source.
 */
package com.miritix.camera.android.edit.beauty.enlarge;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Toast;

import com.miritix.camera.android.analytics.EventTracker;
import com.miritix.camera.android.application.CameraApp;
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

public class EnlargeEditFragment extends BaseEditController<View, View, View> implements SeekBar.OnSeekBarChangeListener,
        DetectionListener, CaptureListener
{

    public NumberSeekBar seekBar;
    /**
     * Set by applyAdjustment, read by wantsBitmap and cleared in onBitmapReady, so a result bitmap
     * is wanted only after a confirm.
     */
    public boolean changed;
    public BeautyFilter beautyFilter;

    public GPUImageFilter gpuFilter;
    public ByteBuffer pixelBuffer;
    /**
     * False while the BeautyFilter is active and true after reset; while it is true, detection
     * callbacks stop requesting renders.
     */
    public boolean idle;

    /**
     * Latched true either by onDetectionChanged(true) or by the detection callback giving up; only
     * reset sets it back to false.
     */
    public boolean detected;
    /**
     * Number of detection callbacks seen without a detection; reset puts it back to 0.
     */
    public int detectCount;

    @Override
    public float getTabHeight()
    {
        return getResources2().getDimension(R.dimen.edit_default_tab_Height);
    }

    @Override
    public View createTopView()
    {
        return null;
    }

    @Override
    public View createBottomView()
    {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.eyes_seekbar, null);
        // Width -1 and height -2 are MATCH_PARENT and WRAP_CONTENT.
        view.setLayoutParams((new android.view.ViewGroup.LayoutParams(-1, -2)));

        return view;
    }

    @Override
    public View createBottomBarView()
    {
        return null;
    }

    @Override
    public void initFunction(EditView editView, boolean firstTime)
    {
        // The seek bar lookup, its listener and the plain GPUImageFilter are set up only on the
        // first call; later calls reuse them.
        if (firstTime)
        {
            seekBar = (NumberSeekBar) bottomView.findViewById(R.id.eyes_number_seekbar);
            seekBar.setOnSeekbarChangeListener(this);
            gpuFilter = new GPUImageFilter();
        }
        setFiltFrameListener(this);

        idle = false;

        setConfirmEnable(true);
        setCompareEnable(true);

        Bitmap bitmap = bitmapSource.getValue();
        // allocate returns a heap buffer sized to the bitmap's byte count, so array() below yields
        // the backing array holding the copied pixels, even though the copy has moved the buffer
        // position.
        pixelBuffer = ByteBuffer.allocate(bitmap.getByteCount());
        bitmapSource.getValue().copyPixelsToBuffer(pixelBuffer);

        beautyFilter = new BeautyFilter(renderCallback, detectCallback);
        beautyFilter.setCallback(this);
        // The face data is the raw pixel bytes plus the bitmap's width and height.
        beautyFilter.setFaceData(pixelBuffer.array(), bitmap.getWidth(), bitmap.getHeight());

        // The level is applied directly because onProgressChanged acts only when isTouched is
        // true; the setProgress(50) below keeps the bar in step with it.
        applyStrength(50);

        setFilter(beautyFilter);

        seekBar.setProgress(50);
        setBottomBarName(R.string.edit_enlarge);

        EventTracker.trackEvent(getContext(), "EnlargeCli");
    }

    @Override
    public void release()
    {

    }

    @Override
    public void onFunctionShown(EditView editView)
    {
        reset();
    }

    @Override
    public float getBottomBarHeight()
    {
        return getResources2().getDimension(R.dimen.edit_bottom_bar_height);
    }

    @Override
    public boolean supportsCompare()
    {
        return true;
    }

    @Override
    public boolean supportsConfirm()
    {
        return true;
    }

    @Override
    public boolean supportsRedo()
    {
        return true;
    }

    @Override
    public boolean supportsUndo()
    {
        return false;
    }

    @Override
    public boolean supportsShowBase()
    {
        return false;
    }

    @Override
    public boolean wantsBitmap()
    {
        return changed;
    }

    @Override
    public boolean handleBack()
    {
        returnToParent();
        return true;
    }

    @Override
    public boolean onActivityResult(Intent data)
    {
        return false;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean isTouched)
    {
        if (isTouched)
        {
            applyStrength(progress);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {

    }

    @Override
    public boolean applyAdjustment()
    {
        // Only flags the change and logs the strength; the bitmap request depends on wantsBitmap
        // now returning true.
        changed = true;
        EventTracker.trackEventLabel(getContext(), "EnlargeUsed", seekBar.getProgress() + "");
        return true;
    }

    @Override
    public boolean supportsTouch()
    {
        return false;
    }

    @Override
    public boolean goBack()
    {
        returnToParent();
        return false;
    }

    public final void applyStrength(int p)
    {
        beautyFilter.setEyeEnlargeLevel(p);
    }

    public final void reset()
    {
        // beautyFilter is used here without a null check, so reset must run only after
        // initFunction has created it.
        detected = false;

        beautyFilter.clearFaceData();

        if (pixelBuffer != null)
        {
            // clear only rewinds position and limit; the reference is dropped next, so the next
            // initFunction allocates a fresh buffer.
            pixelBuffer.clear();
        }
        pixelBuffer = null;
        // Marking idle stops detection callbacks from requesting further renders.
        idle = true;
        detectCount = 0;

        // The BeautyFilter is swapped for the plain filter and the frame listener is cleared,
        // until initFunction builds a new one.
        setFilter(gpuFilter);
        setFiltFrameListener(null);
    }

    @Override
    public void onBitmapReady(Bitmap bitmap)
    {
        // Cleared first so that wantsBitmap returns false until the next confirm; the source
        // update and navigation are posted to the UI thread.
        changed = false;
        CameraApp.postRunOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                updateSrcBitmap(bitmap);
                returnToParent();
            }
        });
    }

    @Override
    public void onCompareToggled(boolean on)
    {
        // While compare is on, the filter is bypassed; a render is requested so the view redraws
        // at once.
        beautyFilter.setBypass(on);
        requestRender();
    }

    // Gives up and shows a tip once detection has not succeeded after more than 50 frames
    public FaceDetectCallback detectCallback = new FaceDetectCallback()
    {
        @Override
        public void onFrameDetected()
        {
            if (!isDetected())
            {
                // The check runs before the increment. With detectCount starting at 0, the first
                // 51 undetected frames raise it to 51, and the 52nd frame shows the tip.
                if (getDetectCount() > 50)
                {
                    CameraApp.postRunOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // The toast is skipped if the activity is already finishing by the
                            // time the posted runnable runs.
                            if (!getContext().isFinishing())
                            {
                                Toast.makeText(getContext(), R.string.eye_detection_fail_tip, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                    // Setting detected stops any further counting until reset, and returning here
                    // skips the render request for this frame.
                    setDetected(true);
                    return;

                } else
                {
                    incrementDetectCount();
                }
            }

            // Reached while still counting or once detection has succeeded; after reset, idle
            // blocks the render.
            if (!isIdle())
            {
                requestRender();
            }
        }
    };

    private boolean isIdle()
    {
        return idle;
    }

    private int getDetectCount()
    {
        return detectCount;
    }

    private void incrementDetectCount()
    {
        detectCount++;
    }

    private boolean isDetected()
    {
        return detected;
    }

    private void setDetected(boolean flag)
    {
        detected = flag;
    }

    public FaceUnityCallback renderCallback = new FaceUnityCallback()
    {
        @Override
        public void onRenderRequested()
        {
            requestRender();
        }
    };

    @Override
    public void onDetectionChanged(boolean detected)
    {
        // Only a change from false to true is recorded; a later false report cannot clear the flag
        // or undo the give-up path.
        if (!this.detected)
            this.detected = detected;
    }
}
