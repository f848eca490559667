/*
 * Wraps InAppBillingService subscription calls in listener callbacks. startSetup checks for
 * support and records the answer, queryInventoryAsync gathers purchases and, if asked, product
 * details on the shared background pool, and launchPurchaseFlow runs a buy. Every result goes
 * through post, which runs the listener on the main looper and drops it once dispose has been
 * called. A purchase reaches the service only after a setup that found support, and only one
 * inventory query can run at a time.
 */
package com.miritix.camera.android.subscribe.iab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;
import com.miritix.camera.android.log.AppLogger;
import com.miritix.camera.android.util.AsyncTask;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the Play billing service: setup, inventory (products and the user's purchases) and the
 * purchase flow. Results reach the listeners on the main thread.
 */
public class BillingHelper {
    private static final String TAG = "BillingHelper";

    public interface SetupListener {
        void onSetupFinished(BillingResult result);
    }

    public interface QueryInventoryListener {
        void onQueryInventoryFinished(BillingResult result, Inventory inventory);
    }

    public interface PurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    /** Another inventory query is still running. */
    public static class AsyncInProgressException extends Exception {
        public AsyncInProgressException(String message) {
            super(message);
        }
    }

    private final Context context;
    /**
     * The handler is bound to the main looper, so listeners run on the UI thread whatever thread
     * made the call.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean debugLogging;
    /**
     * Set by startSetup when subscriptions are supported and cleared by dispose; while it is
     * false, launchPurchaseFlow reports a cancel.
     */
    private boolean setupDone;
    /**
     * Once this is true, post drops every callback, including those queued before dispose.
     */
    private boolean disposed;
    /**
     * Read and written only under the instance lock, because the query ends on a pool thread.
     */
    private boolean asyncInProgress;

    public BillingHelper(Context context, String base64PublicKey) {
        this.context = context.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    public void startSetup(final SetupListener listener) {
        // The support check runs at once on the calling thread; only the listener call is
        // deferred.
        final boolean supported = InAppBillingService.isBillingSupported("subs");
        setupDone = supported;
        // The listener runs later on the main thread, never inside startSetup, and not at all if
        // dispose comes first.
        post(new Runnable() {
            @Override
            public void run() {
                listener.onSetupFinished(supported ? new BillingResult(BillingResult.OK, "Setup successful.")
                        : new BillingResult(BillingResult.BILLING_UNAVAILABLE, "Subscriptions not available."));
            }
        });
    }

    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> items, final List<String> subs,
                                    final QueryInventoryListener listener) throws AsyncInProgressException {
        // The check and the set share one lock, so two threads can't both start a query; the
        // second gets AsyncInProgressException and its listener is never called.
        synchronized (this) {
            if (asyncInProgress) {
                throw new AsyncInProgressException("Can't query inventory: another query is in progress.");
            }
            asyncInProgress = true;
        }
        AsyncTask.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                BillingResult result;
                Inventory inventory = new Inventory();
                try {
                    // Purchases are always read. Each is keyed by product id, so a later entry
                    // with the same id replaces the earlier one.
                    for (String json : InAppBillingService.getPurchases("subs")) {
                        inventory.addPurchase(new Purchase(json));
                    }
                    // Product details are fetched only when they are requested and a subs list is
                    // given; otherwise the inventory holds purchases alone.
                    if (querySkuDetails && subs != null) {
                        for (String json : InAppBillingService.getSkuDetails("subs", subs)) {
                            inventory.addSkuDetails(new SkuDetails(json));
                        }
                    }
                    result = new BillingResult(BillingResult.OK, "Inventory refresh successful.");
                } catch (JSONException e) {
                    result = new BillingResult(BillingResult.ERROR, "Bad response from the billing service.");
                }
                // The flag is cleared before the result is posted, so a new query can start before
                // this one's listener has run.
                synchronized (BillingHelper.this) {
                    asyncInProgress = false;
                }
                final BillingResult finalResult = result;
                final Inventory finalInventory = inventory;
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(finalResult, finalInventory);
                    }
                });
            }
        });
    }

    /**
     * The buy call runs synchronously on the calling thread; only the listener call is posted to
     * the main thread.
     */
    public void launchPurchaseFlow(Activity activity, String sku, String itemType, List<String> oldSkus,
                                   int requestCode, final PurchaseFinishedListener listener, String payload) {
        if (debugLogging) {
            AppLogger.logDebugWithTag(TAG, "Purchase " + sku + " replacing " + (oldSkus == null ? new ArrayList<String>() : oldSkus));
        }
        // Without a supported setup the service is never called and json stays null.
        String json = setupDone ? InAppBillingService.buy(context.getPackageName(), sku, itemType, payload) : null;
        BillingResult result;
        Purchase purchase = null;
        // A null answer, whether from the service or from a missing setup, is reported as
        // USER_CANCELED with a null purchase.
        if (json == null) {
            result = new BillingResult(BillingResult.USER_CANCELED, "User canceled.");
        } else {
            try {
                purchase = new Purchase(json);
                result = new BillingResult(BillingResult.OK, "Success");
            } catch (JSONException e) {
                result = new BillingResult(BillingResult.ERROR, "Bad purchase data.");
            }
        }
        final BillingResult finalResult = result;
        final Purchase finalPurchase = purchase;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseFinished(finalResult, finalPurchase);
            }
        });
    }

    /** The purchase flow answers through its listener, never through an activity result. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * disposed is never reset, so from here on this helper drops every callback, even after
     * another startSetup.
     */
    public void dispose() {
        disposed = true;
        setupDone = false;
    }

    /**
     * The disposed check runs when the main thread handles the message, not when it is posted.
     */
    private void post(final Runnable runnable) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!disposed) {
                    runnable.run();
                }
            }
        });
    }
}
