/*
 * Reports the start, the error message or the foreground bitmap of a segmentation run.
 */
package com.miritix.camera.android.cutout.helper;

import android.graphics.Bitmap;

public interface SegmentationCallback {
    void onStart();
    void onError(String err);
    void onSuccess(Bitmap result);
}
