/*
 * Callback for VipUtil.onSubscribed, which calls subSuccess on the main thread.
 */
package com.miritix.camera.android.vip.util;

public interface VipSubscribeListener {
    void subSuccess();
}
