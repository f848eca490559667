/*
 * Contract for enabling, delaying, setting named Long preferences on, and pausing or resuming a
 * camera component.
 */
package com.miritix.camera.android.filter.camera;

public interface CameraControl {

    void setEnabled(boolean enabled);

    boolean isEnabled();

    void setDelay(Long delay);

    void setPreference(String name, Long value);

    void onPause();

    void onResume();

}
