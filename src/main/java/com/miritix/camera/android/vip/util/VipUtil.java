/*
 * Answers VIP status from SubscriptionUtils and keeps a static list of listeners for when a
 * subscription is stored. The list changes only under the class lock, and onSubscribed copies it
 * under that lock before posting the calls to the main thread.
 */
package com.miritix.camera.android.vip.util;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.subscribe.core.SubscriptionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Whether the user holds a subscription, and who wants to hear when one starts.
 */
public class VipUtil {
    private static final List<VipSubscribeListener> listeners = new ArrayList<>();

    /** True only while a valid purchased subscription is stored. */
    public static boolean isVip() {
        // Any subscription type other than -1 counts as VIP.
        return SubscriptionUtils.getCurrentSubscriptionType() != -1;
    }

    public static synchronized void addListener(VipSubscribeListener listener) {
        // Null and duplicate listeners are ignored, so each is called at most once per
        // onSubscribed.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static synchronized void removeListener(VipSubscribeListener listener) {
        listeners.remove(listener);
    }

    /** Tells every listener, on the main thread, that a subscription was stored. */
    public static void onSubscribed() {
        final List<VipSubscribeListener> copy;
        synchronized (VipUtil.class) {
            // The copy lets listeners add or remove themselves inside subSuccess without
            // disturbing the loop, and keeps the lock out of the main-thread work.
            copy = new ArrayList<>(listeners);
        }
        CameraApp.postRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (VipSubscribeListener listener : copy) {
                    listener.subSuccess();
                }
            }
        });
    }
}
