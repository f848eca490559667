/*
 * Drives the purchase screen under Robolectric against the in-memory InAppBillingService. Each
 * test opens the activity, then polls the main looper until the price or status views change, and
 * checks those views, the buy button and VipUtil.isVip. The billing catalogue lives in static maps
 * shared by every test, so resetStore empties it after each one. Products are added before open,
 * so the catalogue holds them from the screen's start.
 */
package com.miritix.camera.android.subscribe.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;
import com.miritix.camera.android.vip.util.VipUtil;
import com.sq.magic.camera.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** The purchase screen runs against the billing stand-in, which answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class SubscribeActivityTest {

    @After
    public void resetStore() {
        // Clears prices, pending paid tokens and owned purchases, so one test's products never
        // show up in the next test's catalogue.
        InAppBillingService.reset();
    }

    /**
     * Up to 300 rounds, each draining the main looper and sleeping 10 ms, give background work
     * about three seconds. The final assertTrue fails the test if the condition still does not
     * hold.
     */
    private static void waitUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    private static SubscribeActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubscribeActivity.class)
                .putExtra(SubscribeActivity.EXTRA_FROM, 18);
        // setup() takes the activity through create, start and resume, so the screen is live
        // before any waiting starts.
        return Robolectric.buildActivity(SubscribeActivity.class, intent).setup().get();
    }

    @Test
    public void showsThePlansAndABuyComesBackUnpaid() throws Exception {
        InAppBillingService.addProduct("yearlyvip8388.apluscam", "$83.88");
        InAppBillingService.addProduct("monthlyvip2599.apluscam", "$25.99");
        final SubscribeActivity screen = open();
        waitUntil(() -> screen.yearView.getText().toString().contains("$83.88"));
        assertTrue(screen.monthView.getText().toString().contains("$25.99"));
        // The yearly plan is preselected, so a buy with no choice made purchases it.
        assertEquals("yearlyvip8388.apluscam", screen.selectedSku);

        // No setPaid call was made, so InAppBillingService.buy returns null for the yearly product
        // and the screen must show the unpaid text.
        screen.findViewById(R.id.sub_buy).performClick();
        final String notPaid = screen.getString(R.string.sub_not_paid);
        waitUntil(() -> notPaid.contentEquals(screen.statusView.getText()));
        assertFalse(VipUtil.isVip());
        // An unpaid purchase leaves the screen open.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void storeWithNothingToSellSaysSo() throws Exception {
        // With no addProduct call, getSkuDetails returns an empty list, which must end in the
        // init-failure status and a disabled buy button.
        final SubscribeActivity screen = open();
        final String fail = screen.getString(R.string.sub_google_play_init_fail);
        waitUntil(() -> fail.contentEquals(screen.statusView.getText()));
        assertFalse(screen.buyView.isEnabled());
        assertFalse(VipUtil.isVip());
    }
}
