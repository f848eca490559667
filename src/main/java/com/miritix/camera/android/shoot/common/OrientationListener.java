/*
 * Receives an int rotation; FocusLockController passes 0, 90, 180 or 270.
 */
package com.miritix.camera.android.shoot.common;

public interface OrientationListener {
    void onOrientationChanged(int rotation);
}
