/*
 * Callers read processed bitmaps through the getCurrentBitmap overloads and switch or tune the two
 * blur previews. The shownBlurFilter field records which blur, if any, is currently set on the
 * view, and both enable checks compare against it by identity.
 */
package com.miritix.camera.android.edit.adjust;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.miritix.camera.android.filter.camera.CaptureListener;
import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.filter.core.GPUImageGaussianSelectiveBlurFilter;
import com.miritix.camera.android.filter.core.GPUImageTiltShiftFilter;
import com.miritix.camera.android.filter.image.GPUImageView;

/**
 * GPUImageView that also keeps a destination bitmap set by callers. Its bitmap getters delegate to
 * the underlying GPUImage. It holds the two blur previews (circular selective blur and linear
 * tilt-shift): enabling one shows it, disabling the one shown goes back to a pass-through filter.
 */
public class AdjustGPUImageView extends GPUImageView {

    /**
     * Only stored and returned here; nothing in this class produces or recycles it.
     */
    private Bitmap dstBitmap;
    /**
     * Both blur filters are created once and reused, so a blur size set earlier is kept when a
     * blur is turned off and on again.
     */
    private final GPUImageGaussianSelectiveBlurFilter selectiveBlurFilter = new GPUImageGaussianSelectiveBlurFilter();
    private final GPUImageTiltShiftFilter tiltShiftFilter = new GPUImageTiltShiftFilter();
    /**
     * Null while neither blur is shown, which makes both enable checks return false.
     */
    private GPUImageFilter shownBlurFilter;

    public AdjustGPUImageView(Context context) {
        super(context);
    }

    public AdjustGPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Bitmap getCurrentBitmap() {
        return getGPUImage().processBitmap();
    }

    public Bitmap getCurrentBitmap(Bitmap srcBitmap) {
        return getGPUImage().processBitmap(srcBitmap);
    }

    /**
     * A null filter returns null rather than falling back to the view's current filter.
     */
    public Bitmap getCurrentBitmap(Bitmap srcBitmap, GPUImageFilter filter) {
        if (null != filter) {
            return getGPUImage().processBitmap(srcBitmap, filter);
        } else {
            return null;
        }
    }

    public Bitmap getDstBitmap() {
        return dstBitmap;
    }

    public void setDstBitmap(Bitmap dstBitmap) {
        this.dstBitmap = dstBitmap;
    }

    public void setFilterFrameListener(CaptureListener mCaptureListener) {
        getGPUImage().setCaptureListener(mCaptureListener);
    }

    public boolean isSelectiveBlurEnable() {
        return shownBlurFilter == selectiveBlurFilter;
    }

    public GPUImageGaussianSelectiveBlurFilter getSelectiveBlurFilter() {
        return selectiveBlurFilter;
    }

    public void setSelectiveBlurEnable(boolean enable) {
        showBlur(selectiveBlurFilter, enable);
    }

    public void setSelectiveBlurSize(float size) {
        selectiveBlurFilter.setBlurSize(size);
    }

    public boolean isTiltShiftEnable() {
        return shownBlurFilter == tiltShiftFilter;
    }

    public GPUImageTiltShiftFilter getTiltShiftFilter() {
        return tiltShiftFilter;
    }

    public void setTiltShiftEnable(boolean enable) {
        showBlur(tiltShiftFilter, enable);
    }

    public void setTiltShiftBlurSize(float size) {
        tiltShiftFilter.setBlurSize(size);
    }

    /**
     * Enabling replaces whatever filter is set, including the other blur. Disabling a blur that is
     * not the one shown does nothing, so turning off tilt-shift while the selective blur is shown
     * keeps the selective blur.
     */
    private void showBlur(GPUImageFilter blur, boolean enable) {
        if (enable) {
            shownBlurFilter = blur;
            setFilter(blur);
        } else if (shownBlurFilter == blur) {
            shownBlurFilter = null;
            // A fresh base GPUImageFilter passes the image through unchanged.
            setFilter(new GPUImageFilter());
        }
    }
}
