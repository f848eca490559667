/*
 * Callback that receives the new checked state whenever a toggle changes.
 */
package com.miritix.camera.android.edit.beauty.hair.utils;

public interface HairToggleListener {
    void onStateChanged(boolean checked);
}
