/*
 * Two maps keyed by product id, filled through the package-private adders and then read by id.
 */
package com.miritix.camera.android.subscribe.iab;

import java.util.HashMap;
import java.util.Map;

/**
 * The products and the purchases that a billing query returned, by product id.
 */
public class Inventory {
    private final Map<String, SkuDetails> skuMap = new HashMap<>();
    private final Map<String, Purchase> purchaseMap = new HashMap<>();

    public SkuDetails getSkuDetails(String sku) {
        // Returns null when the query returned no details for that id.
        return skuMap.get(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchaseMap.get(sku);
    }

    void addSkuDetails(SkuDetails details) {
        // A second entry with the same id replaces the first.
        skuMap.put(details.getSku(), details);
    }

    void addPurchase(Purchase purchase) {
        purchaseMap.put(purchase.getSku(), purchase);
    }
}
