/*
 * Runs in-app subscription billing for one activity and relays every outcome to a
 * SubscribeCallback on the UI thread. startSetup builds a BillingHelper and, once setup succeeds,
 * registers a purchases-updated receiver and queries inventory. queryListener and purchaseListener
 * turn results into calls on this class's own SubscribeCallback methods, which record the
 * subscribed flag and latest map and then repost the event to the outer listener. startSetup must
 * run before launchPurchase or handleActivityResult can reach billing, and the activity must pass
 * its results to handleActivityResult for a purchase to finish. release ends the session by
 * dropping billing, receiver and listener.
 */
package com.miritix.camera.android.subscribe.core;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.miritix.camera.android.analytics.EventTracker;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.log.AppLogger;
import com.miritix.camera.android.subscribe.iab.BillingHelper;
import com.miritix.camera.android.subscribe.iab.BillingResult;
import com.miritix.camera.android.subscribe.iab.IabBroadcastReceiver;
import com.miritix.camera.android.subscribe.iab.Inventory;
import com.miritix.camera.android.subscribe.iab.Purchase;
import com.miritix.camera.android.subscribe.iab.SubscriptionInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Controls loading and purchasing of in-app subscriptions and forwards the results
 * to a {@link SubscribeCallback} on the UI thread.
 */
public class  SubscribeController implements IabBroadcastReceiver.BillingUpdateListener, SubscribeCallback {

    private static final String TAG = "SubscribeController";

    /**
     * Set only through onSubscribedChanged: false after a setup or query failure or a null map,
     * and true after any query that produced a map. launchPurchase does nothing unless it is true.
     */
    public boolean subscribed;
    /**
     * Outer receiver of events. release sets it to null, so each posted Runnable checks it again
     * on the UI thread in case release ran first.
     */
    public SubscribeCallback listener;
    public Activity activity;
    /**
     * Last map passed to onInventoryLoaded, and null until the first successful query.
     * purchaseListener updates its entries in place, and launchPurchase reads it to build the
     * upgrade list.
     */
    public Map<String, SubscriptionInfo> subscriptions;

    /**
     * Null before startSetup and after release. Both result listeners and onBillingUpdated test
     * it, so callbacks arriving after release are ignored.
     */
    public BillingHelper billing;
    /**
     * Created and registered only when setup succeeds, so release unregisters it only in that
     * case.
     */
    public IabBroadcastReceiver receiver;

    /**
     * Only stores the activity and listener; nothing talks to billing until startSetup is called.
     */
    public SubscribeController(Activity activity, @NonNull SubscribeCallback listener, int billingPeriod) {
        this.activity = activity;
        this.listener = listener;
        subscribed = false;
    }

    public void logError(String message) {
        AppLogger.logErrorWithTag(TAG, "**** Error: " + message);
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public void startSetup() {
        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

        billing = new BillingHelper(activity, base64EncodedPublicKey);
        billing.enableDebugLogging(false);
        AppLogger.logDebugWithTag(TAG, "Starting setup.");
        // Loading is reported before the asynchronous setup starts. The setup failure branch and
        // every finished query report it off again.
        onLoadingChanged(true);
        billing.startSetup(
                new BillingHelper.SetupListener() {
                    @Override
                    public void onSetupFinished(BillingResult result) {
                        AppLogger.logDebugWithTag(TAG, "Setup finished.");

                        // Runs when setup ends. billing is null here if release ran in the
                        // meantime, and that case, a finishing activity or a failed result all end
                        // the flow with loading off and not subscribed.
                        if (activity == null || activity.isFinishing() || billing == null || !result.isSuccess()) {
                            logError("Problem setting up in-app billing: " + result);
                            onLoadingChanged(false);
                            onSubscribedChanged(false);
                            return;
                        }

                        // The receiver calls back into onBillingUpdated when a purchases-updated
                        // broadcast arrives, so purchase changes made elsewhere trigger a fresh
                        // inventory query.
                        receiver = new IabBroadcastReceiver(SubscribeController.this);
                        IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                        activity.registerReceiver(receiver, broadcastFilter);

                        AppLogger.logDebugWithTag(TAG, "Setup successful. Querying inventory.");
                        try {
                            // Asks for details of every subscribable SKU. If another async
                            // operation holds the helper, the exception is only logged, and no
                            // loading or subscription callback follows from this setup.
                            billing.queryInventoryAsync(true, null, SubscriptionUtils.getSubscribableSkus(), queryListener);
                        } catch (BillingHelper.AsyncInProgressException e) {
                            logError("Error querying inventory. Another async operation in progress.");
                        }
                    }
                });
    }

    /**
     * Stores and persists the map before the finishing check, so preferences are updated even
     * while the activity closes; only the forwarding to the listener is skipped.
     */
    @Override
    public void onInventoryLoaded(final Map<String, SubscriptionInfo> subscriptions) {
        this.subscriptions = subscriptions;
        SubscriptionUtils.saveFromInventory(subscriptions);

        if (activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInventoryLoaded(subscriptions);
                }
            }
        });
    }

    /**
     * The flag is updated before the finishing check, so isSubscribed reflects the latest result
     * even when no UI callback is posted.
     */
    @Override
    public void onSubscribedChanged(final boolean isSubscribed) {
        subscribed = isSubscribed;
        if (activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSubscribedChanged(isSubscribed);
                }
            }
        });
    }

    /**
     * Only forwards the value; no loading state is kept in this class.
     */
    @Override
    public void onLoadingChanged(final boolean isLoading) {
        if (activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLoadingChanged(isLoading);
                }
            }
        });
    }

    /**
     * Re-runs the same query as setup, so the result goes through queryListener and ends in the
     * usual loading, subscription and inventory callbacks. Does nothing after release, and a query
     * already in progress turns this refresh into a printed stack trace only.
     */
    @Override
    public void onBillingUpdated() {
        if (billing == null) {
            return;
        }
        try {
            billing.queryInventoryAsync(true, null, SubscriptionUtils.getSubscribableSkus(),queryListener);
        } catch (BillingHelper.AsyncInProgressException e) {
            e.printStackTrace();
        }

    }

    /**
     * Starts a subscription purchase only when already subscribed, the sku is non-empty and a map
     * is loaded. Each purchased SKU other than the requested one goes into the upgrade list.
     * Example: map {A purchased, B not purchased, C} with sku C gives upgradeSkus [A]. Returns
     * true whenever a launch was attempted, even if it threw, and false otherwise.
     */
    public boolean launchPurchase(final String sku) {
        boolean isDiffSku = false;
        if (isSubscribed() && !TextUtils.isEmpty(sku) && subscriptions != null) {
            List<String> upgradeSkus = new ArrayList<>();
            for (String key : subscriptions.keySet()) {
                if (!sku.equals(key) && subscriptions.get(key).isPurchased()) {
                    upgradeSkus.add(key);
                }
            }

            try {
                // Request code 10001 and the payload string travel with the flow. The outcome
                // reaches purchaseListener once handleActivityResult passes the activity result to
                // billing, and isGenuinePurchase later compares the payload to the same string.
                billing.launchPurchaseFlow(activity, sku, "subs",
                        upgradeSkus,
                        10001,
                        purchaseListener,
                        "YOUR_DEVELOPER_PAYLOAD");
            } catch (Throwable t) {
                // Any throw is only logged, and the method still returns true.
                AppLogger.logException(TAG, "", t);
            }
            isDiffSku = true;
        }
        return isDiffSku;
    }

    /**
     * token here is already the boolean from isValidToken, not the purchase token string.
     */
    @Override
    public void onPurchaseDone(final String sku, final boolean token) {
        if (activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPurchaseDone(sku, token);
                }
            }
        });
    }

    /**
     * message is passed through as given: null after a failed purchase, and the purchased SKU
     * after a payload mismatch.
     */
    @Override
    public void onErrorMessage(final String message) {
        if (activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onErrorMessage(message);
                }
            }
        });
    }

    /**
     * Handles each inventory query from setup or onBillingUpdated. Callbacks go out in a fixed
     * order (loading off, then subscribed, then the map), so the listener sees the subscribed
     * state before the new inventory. A finishing activity or a released helper drops the result
     * without any callback.
     */
    public BillingHelper.QueryInventoryListener queryListener =
            new BillingHelper.QueryInventoryListener() {
                @Override
                public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
                    AppLogger.logDebugWithTag(TAG, "Query inventory finished.");

                    if (activity == null || activity.isFinishing() || billing == null) {
                        return;
                    }

                    if (result.isFailure()) {
                        logError("Failed to query inventory: " + result);
                        onLoadingChanged(false);
                        onSubscribedChanged(false);
                        return;
                    }

                    AppLogger.logDebugWithTag(TAG, "Query inventory was successful.");

                    // Null means a SKU from SubscribeHelper's list lacked details, or none of the
                    // fixed SKUs had details. It is reported the same way as a failed query.
                    Map<String, SubscriptionInfo> subscriptions = SubscriptionUtils.buildSubscriptionMap(inventory);

                    if (subscriptions == null) {
                        onLoadingChanged(false);
                        onSubscribedChanged(false);
                        return;
                    }

                    onLoadingChanged(false);
                    onSubscribedChanged(true);
                    onInventoryLoaded(subscriptions);
                }
            };

    /**
     * Handles the end of a purchase flow started by launchPurchase. A failure and a payload
     * mismatch both end with loading off and an error message. Success updates the matching map
     * entry, re-announces the map, and then reports loading off and the purchase result.
     */
    public BillingHelper.PurchaseFinishedListener purchaseListener =
            new BillingHelper.PurchaseFinishedListener() {
                @Override
                public void onPurchaseFinished(BillingResult result, Purchase purchase) {
                    AppLogger.logDebugWithTag(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

                    if (activity == null || activity.isFinishing() || billing == null) {
                        return;
                    }

                    if (result.isFailure()) {
                        logError("Error purchasing: " + result);
                        onLoadingChanged(false);
                        onErrorMessage(null);
                        return;
                    }
                    if (!SubscriptionUtils.isGenuinePurchase(purchase)) {
                        logError("Error purchasing. Authenticity verification failed.");
                        onLoadingChanged(false);
                        onErrorMessage(purchase.getSku());
                        return;
                    }

                    AppLogger.logDebugWithTag(TAG, "Purchase successful.");

                    // The map is re-announced even if no key matches the purchased SKU.
                    // onInventoryLoaded then persists the first purchased entry through
                    // saveFromInventory.
                    if (subscriptions != null) {
                        for (String sku : subscriptions.keySet()) {
                            if (sku.equals(purchase.getSku())) {
                                subscriptions.get(sku).setPurchase(purchase);
                                break;
                            }
                        }
                        onInventoryLoaded(subscriptions);
                    }

                    onLoadingChanged(false);
                    onPurchaseDone(purchase.getSku(), SubscriptionUtils.isValidToken(purchase.getToken()));
                    EventTracker.trackEventValue(CameraApp.getApplication(), "SubscribeSuccessInfo", purchase.getSku(), purchase.getOrderId());
                    EventTracker.trackEventValue(CameraApp.getApplication(), "SubscribeSuccessInfo", purchase.getSku(), purchase.getOrderId());
                }
            };

    /**
     * Unregisters the purchase update receiver and disposes the {@link BillingHelper}.
     */
    public void release() {
        // Everything sits in one try, so if unregistering throws, disposing and clearing the
        // listener are skipped and the error is only logged. Nulling billing makes later callbacks
        // and handleActivityResult return early.
        try {
            if (receiver != null) {
                activity.unregisterReceiver(receiver);
                receiver = null;
            }
            if (billing != null) {
                billing.dispose();
                billing = null;
            }
            listener = null;
        } catch (Throwable t) {
            AppLogger.logException(TAG, "", t);
        }
    }

    /**
     * Returns false before setup or after release. Otherwise billing decides whether the result
     * belongs to its purchase flow, and that is how purchaseListener gets called.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        AppLogger.logDebugWithTag(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (billing == null) {
            return false;
        }
        return billing.handleActivityResult(requestCode, resultCode, data);
    }
}
