/*
 * Joins a product's details with an optional purchase, which can be attached later through
 * setPurchase.
 */
package com.miritix.camera.android.subscribe.iab;

/**
 * A subscription product and, when the user holds it, its purchase.
 */
public class SubscriptionInfo {
    private final SkuDetails skuDetails;
    private Purchase purchase;

    public SubscriptionInfo(SkuDetails skuDetails, Purchase purchase) {
        this.skuDetails = skuDetails;
        this.purchase = purchase;
    }

    public boolean isPurchased() {
        return purchase != null;
    }

    public String getToken() {
        // An empty string stands for no purchase, so callers need no null check.
        return purchase != null ? purchase.getToken() : "";
    }

    public void setPurchase(Purchase purchase) {
        this.purchase = purchase;
    }

    public String getPrice() {
        // skuDetails must be non-null here, because the constructor accepts null.
        return skuDetails.getPrice();
    }
}
