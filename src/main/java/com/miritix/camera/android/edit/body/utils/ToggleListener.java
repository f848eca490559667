/*
 * Callback pair that reports visibility and enabled-state changes, each with the new boolean
 * value.
 */
package com.miritix.camera.android.edit.body.utils;

public interface ToggleListener {
    void onVisibleChanged(boolean visible);

    void onEnabledChanged(boolean enabled);
}
