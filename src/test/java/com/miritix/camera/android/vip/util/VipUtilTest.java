/*
 * Checks VipUtil.isVip against purchases stored through SubscriptionUtils.saveSubscription. It
 * also checks that listeners hear of a new subscription through the main looper.
 */
package com.miritix.camera.android.vip.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.miritix.camera.android.subscribe.core.SubscriptionUtils;
import com.miritix.camera.android.test.mode.VipTestSwitch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** VIP needs a stored, valid purchase; nothing else opens it. */
@RunWith(RobolectricTestRunner.class)
public class VipUtilTest {
    private static final String VALID_TOKEN = "token.AO-J1Oxyz";
    private static final String YEARLY = "yearlyvip8388.apluscam";

    @Test
    public void closedWithoutPurchaseEvenWithTheTestSwitchOn() {
        assertFalse(VipUtil.isVip());
        // Turning on VipTestSwitch must not grant VIP by itself.
        new VipTestSwitch().enable();
        assertFalse(VipUtil.isVip());
    }

    @Test
    public void invalidTokenOrUnknownProductStaysClosed() {
        SubscriptionUtils.saveSubscription(YEARLY, "short-token");
        assertFalse(VipUtil.isVip());
        // A token that passes with YEARLY fails on another product, so both token and product are
        // checked.
        SubscriptionUtils.saveSubscription("some.other.product", VALID_TOKEN);
        assertFalse(VipUtil.isVip());
    }

    @Test
    public void storedPurchaseOpensAndTellsListenersOnce() {
        final int[] calls = new int[1];
        VipSubscribeListener listener = new VipSubscribeListener() {
            @Override
            public void subSuccess() {
                calls[0]++;
            }
        };
        VipUtil.addListener(listener);
        // The same listener added twice must still get subSuccess only once.
        VipUtil.addListener(listener);
        SubscriptionUtils.saveSubscription(YEARLY, VALID_TOKEN);
        // The listeners are told through the main looper, which is drained before the calls are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(VipUtil.isVip());
        assertEquals(1, calls[0]);
        // Removed so that this listener is not called on later purchases.
        VipUtil.removeListener(listener);
    }
}
