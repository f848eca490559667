/*
 * Receives the index of each step that GuideController.next has just set up.
 */
package com.miritix.camera.android.highlight.listener;

public interface OnStepChangedListener {
    void onStepChanged(int index);
}
