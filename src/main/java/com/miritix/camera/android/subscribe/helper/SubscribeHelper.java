/*
 * Picks the product ids for each subscription period out of the SubscriptionUtils list by matching
 * the id text; both sale getters return empty lists.
 */
package com.miritix.camera.android.subscribe.helper;

import com.miritix.camera.android.subscribe.core.SubscriptionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The subscription products on offer, grouped by period. No server list is configured, so
 * getAllSubsData is empty and the built-in product list of SubscriptionUtils is grouped by its
 * ids ("monthly…", "yearly…"); no sale is running.
 */
public class SubscribeHelper {
    /**
     * A single shared instance built when the class loads; the class keeps no state of its own.
     */
    private static final SubscribeHelper INSTANCE = new SubscribeHelper();

    public static SubscribeHelper getInstance() {
        return INSTANCE;
    }

    /** The server's product list; none is configured. */
    public List<String> getAllSubsData() {
        return Collections.emptyList();
    }

    public List<String> getMonthSubscribe() {
        return select("monthly");
    }

    public List<String> getYearSubscribe() {
        return select("yearly");
    }

    public List<String> getMonthSaleSubscribe() {
        return Collections.emptyList();
    }

    public List<String> getYearSaleSubscribe() {
        return Collections.emptyList();
    }

    /**
     * Keeps, in source order, the ids that start with the period word or contain it right after a
     * dot; with "yearly", both "yearly_vip" and "app.yearly" match, but "vip_yearly" does not.
     */
    private List<String> select(String period) {
        List<String> skus = new ArrayList<>();
        for (String sku : SubscriptionUtils.getSubscribableSkus()) {
            if (sku.startsWith(period) || sku.contains("." + period)) {
                skus.add(sku);
            }
        }
        return skus;
    }
}
