/*
 * Declares a single no-argument callback, onMenuShow, for implementers to receive.
 */
package com.miritix.camera.android.shoot.common;

/**
 * 触发回调
 */
public interface Callback2 {
    void onMenuShow();
}
