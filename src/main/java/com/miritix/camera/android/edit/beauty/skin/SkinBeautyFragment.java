/*
 * Edit step that previews a BeautyFilter on the source bitmap, with one seekbar driving both the
 * color and red levels together. initFunction copies the bitmap pixels into a buffer handed to the
 * filter as face data, installs the filter at level 50, and enables confirm and compare. Confirm
 * sets changed, which wantsBitmap reports. onBitmapReady then posts the delivered bitmap to the UI
 * thread as the new source and returns to the parent. releaseResources, which onFunctionShown
 * calls, reinstates a plain GPUImageFilter and destroys the processor.
 */
package com.miritix.camera.android.edit.beauty.skin;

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

public class SkinBeautyFragment extends BaseEditController<View, View, View> implements SeekBar.OnSeekBarChangeListener,
        CaptureListener {

    /**
     * A new processor is created on each initFunction and destroyed in releaseResources.
     * releaseResources and onCompareToggled use it without a null check, so they need initFunction
     * to have run first.
     */
    public BeautyFilter beautyProcessor;
    /**
     * Heap buffer holding a copy of the source bitmap's pixels; its backing array is what
     * setFaceData receives.
     */
    public ByteBuffer pixelBuffer;
    /**
     * Set by applyAdjustment, cleared in onBitmapReady, and returned by wantsBitmap.
     */
    public boolean changed;
    public NumberSeekBar seekBar;
    /**
     * Plain pass-through filter made on first entry and installed by releaseResources in place of
     * the beauty filter.
     */
    public GPUImageFilter filter;


    public final void releaseResources() {
        //清除实时滤镜
        setFilter(filter);
        // Unregisters this controller as the frame listener that initFunction set.
        setFiltFrameListener(null);

        if (pixelBuffer != null) {
            // clear only resets position and limit; the memory is let go once the reference is
            // nulled below.
            pixelBuffer.clear();
        }
        beautyProcessor.onDestroy();
        pixelBuffer = null;
    }

    @Override
    public void onFunctionShown(EditView parent) {
        releaseResources();
    }

    @Override
    public void initFunction(EditView parent, boolean firstEnter) {

        // The seekbar and pass-through filter are set up once. bottomView must already exist here,
        // because the seekbar is looked up in it.
        if (firstEnter) {
            seekBar = (NumberSeekBar) bottomView.findViewById(R.id.skin_number_seekbar);
            seekBar.setOnSeekbarChangeListener(this);
            filter = new GPUImageFilter();
        }

        setFiltFrameListener(this);
        Bitmap bitmap = bitmapSource.getValue();
        // getByteCount is row bytes times height; for example, a 1000 by 800 ARGB_8888 bitmap
        // gives 3,200,000 bytes, which copyPixelsToBuffer fills exactly.
        pixelBuffer = ByteBuffer.allocate(bitmap.getByteCount());
        bitmapSource.getValue().copyPixelsToBuffer(pixelBuffer);
        // The callback lets the filter ask for a redraw by itself.
        beautyProcessor = new BeautyFilter(new FaceUnityCallback() {
            @Override
            public void onRenderRequested() {
                requestRender();
            }
        });
        beautyProcessor.setFaceData(pixelBuffer.array(),
                bitmap.getWidth(),
                bitmap.getHeight());
        // Starts both levels at 50 to match the seekbar position set below.
        applyLevel(50);
        setFilter(beautyProcessor);
        setConfirmEnable(true);
        setCompareEnable(true);
        seekBar.setProgress(50);
        setBottomBarName(R.string.edit_skin);
        EventTracker.trackEvent(getContext(),"SkinCli");
    }

    /**
     * One slider value drives both levels: progress 70 sets color and red each to 70, and skin
     * blur is switched on every time. Before initFunction creates the processor, this does
     * nothing.
     */
    public final void applyLevel(int level) {
        if (this.beautyProcessor != null) {
            this.beautyProcessor.setSkinBlur(true);
            this.beautyProcessor.setColorLevel(level);
            this.beautyProcessor.setRedLevel(level);
        }
    }

    @Override
    public float getTabHeight() {
        return getResources2().getDimension(R.dimen.edit_default_tab_Height);
    }

    @Override
    public float getBottomBarHeight() {
        return getResources2().getDimension(R.dimen.edit_bottom_bar_height);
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
    public boolean handleBack() {
        returnToParent();
        return true;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user changes are applied, and each one is followed by a render so the preview
        // updates.
        if (fromUser) {
            applyLevel(progress);
            requestRender();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * goBack and handleBack both return to the parent and differ only in the flag they return.
     */
    @Override
    public boolean goBack() {
        returnToParent();
        return false;
    }

    /**
     * Confirm does not read the bitmap here; it marks changed, which wantsBitmap then reports, and
     * requests a render.
     */
    @Override
    public boolean applyAdjustment() {
        changed = true;
        requestRender();
        // The confirmed slider value becomes the event label, for example "50".
        EventTracker.trackEventLabel(getContext(), "SkinUsed", "" + seekBar.getProgress());
        return false;
    }

    @Override
    public View createBottomBarView() {
        return null;
    }

    @Override
    public View createBottomView() {
        View v = View.inflate(getContext(), R.layout.skin_seekbar, null);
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

    @Override
    public boolean wantsBitmap() {
        return changed;
    }

    /**
     * Clears changed so wantsBitmap stops reporting true, then posts the source swap and exit to
     * the UI thread.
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
     * The filter is bypassed while actionDown is true and restored on release, with a render after
     * each change.
     */
    @Override
    public void onCompareToggled(boolean actionDown) {
        beautyProcessor.setBypass(actionDown);
        requestRender();
    }
}
