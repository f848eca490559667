/*
 * Runs SubscribeController against InAppBillingService, whose products and paid purchases are set
 * per test through static methods and cleared by reset after each one. The callback appends a
 * short event string for each step, and waitFor idles the main looper until a given event appears.
 * The tests cover a store with no products, a purchase that comes back unpaid, and one marked
 * paid, checking launchPurchase's result and VipUtil.isVip after each.
 */
package com.miritix.camera.android.subscribe.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;
import com.miritix.camera.android.subscribe.iab.SubscriptionInfo;
import com.miritix.camera.android.vip.util.VipUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The purchase flow against the billing stand-in, which answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class SubscribeControllerTest {
    /**
     * The one product id that every test adds, buys or expects.
     */
    private static final String YEARLY = "yearlyvip8388.apluscam";

    /**
     * Events in arrival order: "inventory", "store <subscribed>", "paid <sku>" and "not paid".
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Holds the map from the latest onInventoryLoaded; it stays null until then.
     */
    private Map<String, SubscriptionInfo> inventory;

    private final SubscribeCallback callback = new SubscribeCallback() {
        @Override
        public void onInventoryLoaded(Map<String, SubscriptionInfo> skuToSubscription) {
            inventory = skuToSubscription;
            events.add("inventory");
        }

        @Override
        public void onSubscribedChanged(boolean isSubscribed) {
            events.add("store " + isSubscribed);
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
        }

        @Override
        public void onPurchaseDone(String sku, boolean token) {
            events.add("paid " + sku);
        }

        @Override
        public void onErrorMessage(String message) {
            // Any error message counts as "not paid"; its text is dropped.
            events.add("not paid");
        }
    };

    @After
    public void resetStore() {
        // InAppBillingService keeps its products in static state, so it is reset to keep them out
        // of the next test.
        InAppBillingService.reset();
    }

    /**
     * Up to 200 rounds of idling plus a 10 ms sleep, about two seconds; a failure message lists
     * the events that did arrive.
     */
    private void waitFor(String event) throws InterruptedException {
        for (int i = 0; i < 200 && !events.contains(event); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(events + " lacks " + event, events.contains(event));
    }

    private SubscribeController startController() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SubscribeController controller = new SubscribeController(activity, callback, 0);
        // Setup runs asynchronously, so callers wait for an event before buying.
        controller.startSetup();
        return controller;
    }

    @Test
    public void storeWithoutProductsReportsNothingToBuy() throws InterruptedException {
        SubscribeController controller = startController();
        // With no products set up, the controller reports "store false" and launchPurchase returns
        // false.
        waitFor("store false");
        assertFalse(controller.launchPurchase(YEARLY));
        assertFalse(VipUtil.isVip());
    }

    @Test
    public void purchaseComesBackUnpaidAndVipStaysClosed() throws InterruptedException {
        // The price is given as display text and must come back unchanged in the inventory.
        InAppBillingService.addProduct(YEARLY, "$83.88");
        SubscribeController controller = startController();
        waitFor("inventory");
        assertNotNull(inventory.get(YEARLY));
        assertEquals("$83.88", inventory.get(YEARLY).getPrice());
        assertFalse(inventory.get(YEARLY).isPurchased());

        // launchPurchase returns true once the product is known, even though the purchase later
        // fails.
        assertTrue(controller.launchPurchase(YEARLY));
        waitFor("not paid");
        assertFalse(VipUtil.isVip());
    }

    @Test
    public void purchasePaidByTheTestOpensVip() throws InterruptedException {
        InAppBillingService.addProduct(YEARLY, "$83.88");
        // Marks the product paid with the given token, so setup and purchase both see it as
        // bought.
        InAppBillingService.setPaid(YEARLY, "purchase.AO-J1Oabc");
        SubscribeController controller = startController();
        waitFor("inventory");
        controller.launchPurchase(YEARLY);
        waitFor("paid " + YEARLY);
        // A paid purchase is the only case in which VIP opens.
        assertTrue(VipUtil.isVip());
    }
}
