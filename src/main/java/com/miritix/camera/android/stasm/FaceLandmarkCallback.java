/*
 * Delivers detect's result on the main thread, a mesh or null.
 */
package com.miritix.camera.android.stasm;

import com.miritix.camera.android.TimeMachine.bean.TimeMachineData;

/**
 * Receives the age overlay mesh built by FaceLandmarkManager.detect, or null when no face was
 * found.
 */
public interface FaceLandmarkCallback {
    void onResult(TimeMachineData data);
}
