/*
 * Receives subscription events from SubscribeController on the UI thread: the SKU-to-info map,
 * subscribed and loading changes, purchase outcomes and error messages.
 */
package com.miritix.camera.android.subscribe.core;

import com.miritix.camera.android.subscribe.iab.SubscriptionInfo;

import java.util.Map;

public interface SubscribeCallback {
    void onInventoryLoaded(Map<String, SubscriptionInfo> skuToSubscription);
    void onSubscribedChanged(boolean isSubscribed);
    void onLoadingChanged(boolean isLoading);
    void onPurchaseDone(String sku, boolean token);
    void onErrorMessage(String message);
}
