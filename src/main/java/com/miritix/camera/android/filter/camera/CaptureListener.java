/*
 * Polled after every drawn frame; while wantsBitmap returns true, the renderer passes in a
 * captured Bitmap.
 */
package com.miritix.camera.android.filter.camera;

import android.graphics.Bitmap;

public interface CaptureListener {

    void onBitmapReady(Bitmap bitmap);

    boolean wantsBitmap();

}
