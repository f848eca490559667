/*
 * A single callback that reports the picked list item by its index.
 */
package com.miritix.camera.android.TimeMachine;

/**
 * Told which list item the user picked (the age models, and the face swap templates).
 */
public interface TimeMachineListener {
    void onItemSelected(int position);
}
