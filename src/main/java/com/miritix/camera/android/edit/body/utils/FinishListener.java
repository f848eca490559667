/*
 * Callback interface with one no-argument, no-result method, usable as a lambda target.
 */
package com.miritix.camera.android.edit.body.utils;

public interface FinishListener {
    void onFinish();
}
