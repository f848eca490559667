/*
 * Receives the mask bitmap from ImageEffectHelper.segmentHair, which may be null.
 */
package com.miritix.camera.android.TimeMachine.utils;

import android.graphics.Bitmap;

public interface SegmentCallback {
    void onResult(Bitmap bmpAlpha);
}
