package com.miritix.camera.android.edit.adjust;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.miritix.camera.android.filter.camera.CaptureListener;
import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.filter.image.GPUImageView;

/**
 * GPUImageView that also keeps a destination bitmap set by callers. Its bitmap getters delegate to
 * the underlying GPUImage.
 */
public class AdjustGPUImageView extends GPUImageView {

    private Bitmap dstBitmap;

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
     * A null filter returns null without rendering anything.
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
}
