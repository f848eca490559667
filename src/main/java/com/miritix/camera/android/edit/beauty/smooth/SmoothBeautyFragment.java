/*
 * Edit step that previews BeautyFilter smoothing on the source bitmap, controlled by a single
 * seekbar. initFunction copies the bitmap pixels into a buffer passed to the filter as face data,
 * sets smooth level 50 and installs the filter. Slider moves then update the level and request
 * renders. Confirm marks changed, which wantsBitmap reports. onBitmapReady posts the delivered
 * bitmap to the UI thread as the new source before returning to the parent. releaseResources,
 * called from onFunctionShown, reinstates a plain GPUImageFilter and destroys the processor.
 */
package com.miritix.camera.android.edit.beauty.smooth;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.miritix.camera.android.analytics.EventTracker;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.edit.base.BaseEditController;
import com.miritix.camera.android.edit.base.EditView;
import com.miritix.camera.android.edit.beauty.BeautyFilter;
import com.miritix.camera.android.edit.ui.NumberSeekBar;
import com.miritix.camera.android.filter.camera.CaptureListener;
import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.faceunity.FaceUnityCallback;
import com.sq.magic.camera.R;

import java.nio.ByteBuffer;

public class SmoothBeautyFragment extends BaseEditController<View, View, View> implements SeekBar.OnSeekBarChangeListener,
        CaptureListener {

    /**
     * Replaced by a fresh instance on every initFunction. releaseResources and onCompareToggled
     * dereference it unchecked, so they require initFunction to have run.
     */
    public BeautyFilter beautyProcessor;
    /**
     * Copy of the source pixels whose backing array is given to setFaceData; it lives until
     * releaseResources drops it.
     */
    public ByteBuffer pixelBuffer;
    /**
     * True between confirm and onBitmapReady; wantsBitmap returns it.
     */
    public boolean changed;
    public NumberSeekBar seekBar;
    /**
     * Pass-through filter made once and put back by releaseResources in place of the beauty
     * filter.
     */
    public GPUImageFilter filter;

    /**
     * Needs a prior initFunction, because the processor is destroyed without a null check.
     */
    public final void releaseResources() {
        //清除实时滤镜
            setFilter(filter);

        // Removes this controller as the frame listener registered in initFunction.
        setFiltFrameListener(null);
        beautyProcessor.onDestroy();
        if (pixelBuffer != null) {
            // clear only resets position and limit; nulling the field is what lets the array go.
            pixelBuffer.clear();
            pixelBuffer = null;
        }

    }

    @Override
    public void onFunctionShown(EditView parent) {
        releaseResources();
    }

    @Override
    public void initFunction(EditView parent, boolean firstEnter) {
        // The views and pass-through filter are made only on first entry; bottomView must already
        // hold the seekbar here.
        if (firstEnter) {
            seekBar = (NumberSeekBar) bottomView.findViewById(R.id.smooth_number_seekbar);

            seekBar.setOnSeekbarChangeListener(this);
            filter = new GPUImageFilter();
        }

        Bitmap sourceBitmap = bitmapSource.getValue();
        setFiltFrameListener(this);
        // The buffer is sized to the bitmap exactly: a 1200 by 900 ARGB_8888 bitmap gives
        // 4,320,000 bytes.
        pixelBuffer = ByteBuffer.allocate(sourceBitmap.getByteCount());
        bitmapSource.getValue().copyPixelsToBuffer(pixelBuffer);
        // The callback lets the filter request a redraw on its own.
        beautyProcessor = new BeautyFilter(new FaceUnityCallback() {
            @Override
            public void onRenderRequested() {
                requestRender();
            }
        });
        beautyProcessor.setFaceData(pixelBuffer.array(),
                sourceBitmap.getWidth(),
                sourceBitmap.getHeight());
        //初始化滤镜
        beautyProcessor.setSmoothLevel(50);
        setFilter(beautyProcessor);
        setConfirmEnable(true);
        // Puts the slider at 50 to match the smooth level set above.
        seekBar.setProgress(50);
        setBottomBarName(R.string.edit_smooth);
        setCompareEnable(true);
        EventTracker.trackEvent(getContext(),"SmoothCli");
    }

    @Override
    public float getBottomBarHeight() {
            return getResources2().getDimension(R.dimen.edit_bottom_bar_height);
    }

    @Override
    public float getTabHeight() {
            return getResources2().getDimension(R.dimen.edit_default_tab_Height);
    }

    @Override
    public boolean handleBack() {
        returnToParent();
        return true;
    }

    /**
     * Progress maps straight to the smooth level, so dragging to 80 calls setSmoothLevel(80). The
     * null check skips updates before initFunction has made the processor.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            if (beautyProcessor != null) {
                beautyProcessor.setSmoothLevel(progress);
                requestRender();
            }

        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Same exit as handleBack, but returns false instead of true.
     */
    @Override
    public boolean goBack() {
        returnToParent();
        return false;
    }

    /**
     * Marks changed, which wantsBitmap reports, and requests a render; the new bitmap arrives
     * later through onBitmapReady.
     */
    @Override
    public boolean applyAdjustment() {
        changed = true;
        requestRender();
        // Logs the confirmed slider value as the label, for example "50".
        EventTracker.trackEventLabel(getContext(), "SmoothUsed", "" + seekBar.getProgress());
        return false;
    }

    @Override
    public boolean supportsConfirm() {
        return true;
    }

    @Override
    public boolean supportsUndo() {
        return false;
    }

    @Override
    public boolean supportsRedo() {
        return true;
    }

    @Override
    public boolean supportsShowBase() {
        return false;
    }

    @Override
    public boolean supportsCompare() {
        return true;
    }

    @Override
    public boolean supportsTouch() {
        return false;
    }

    @Override
    public View createBottomBarView() {
        return null;
    }

    /**
     * Inflates the seekbar layout at full width and wrapped height.
     */
    @Override
    public View createBottomView() {
        View v = View.inflate(getContext(), R.layout.smooth_seekbar, null);
        v.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return v;
    }

    @Override
    public View createTopView() {
        return null;
    }

    @Override
    public void setFilter(GPUImageFilter filter) {
        super.setFilter(filter);
    }

    @Override
    public boolean onActivityResult(Intent data) {
        return false;
    }

    @Override
    public void release() {

    }

    /**
     * Reports true only after confirm and before the bitmap arrives.
     */
    @Override
    public boolean wantsBitmap() {
        return changed;
    }

    /**
     * Resets changed first, then posts the source swap and return to the UI thread.
     */
    @Override
    public void onBitmapReady(final Bitmap bitmap) {
        changed = false;
        CameraApp.postRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateSrcBitmap(bitmap);
                returnToParent();
            }
        });
    }

    /**
     * Holding compare bypasses the filter, and releasing restores it; each change is rendered.
     */
    @Override
    public void onCompareToggled(boolean actionDown) {
        beautyProcessor.setBypass(actionDown);
        requestRender();
    }

}
