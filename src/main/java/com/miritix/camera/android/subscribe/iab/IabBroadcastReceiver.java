/*
 * Passes every broadcast it receives to an optional listener, without reading the intent.
 */
package com.miritix.camera.android.subscribe.iab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hears the billing service's "purchases updated" broadcast and tells its listener.
 */
public class IabBroadcastReceiver extends BroadcastReceiver {
    public interface BillingUpdateListener {
        void onBillingUpdated();
    }

    private final BillingUpdateListener listener;

    public IabBroadcastReceiver(BillingUpdateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null listener is allowed, and the broadcast is then ignored; the action is not
        // checked, so which broadcasts arrive depends on how the receiver is registered.
        if (listener != null) {
            listener.onBillingUpdated();
        }
    }
}
