/*
 * Callbacks for a bitmap load: start, result bitmap, progress flag, success, failure and finish.
 */
package com.miritix.camera.android.cutout.helper;

import android.graphics.Bitmap;

public interface LoadStateListener {

    void onStart();

    void onResult(Bitmap resource);

    void onProgress(boolean isHandle);

    void onLoadSuccess();

    void onFailure();

    void onFinish();


}
