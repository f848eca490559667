/*
 * Callbacks a TestSwitch fires with its key: onOpen on enable, onClose on disable.
 */
package com.miritix.camera.android.test;

public interface TestSwitchListener {
    void onOpen(String key);
    void onClose(String key);
}
