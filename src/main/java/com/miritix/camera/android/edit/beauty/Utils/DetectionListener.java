/*
 * Callback that receives a true or false detection state.
 */
package com.miritix.camera.android.edit.beauty.Utils;

public interface DetectionListener {
    void onDetectionChanged(boolean detected);
}
