/*
 * Parses a purchase JSON string once into its fields and keeps the raw text for toString.
 */
package com.miritix.camera.android.subscribe.iab;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the billing service reports it (JSON with orderId, productId, purchaseToken,
 * developerPayload).
 */
public class Purchase {
    private final String orderId;
    private final String sku;
    private final String token;
    private final String developerPayload;
    private final String json;

    /**
     * Throws JSONException only when the text is not a JSON object; fields that are missing become
     * empty strings through optString.
     */
    public Purchase(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        this.json = json;
        orderId = o.optString("orderId");
        sku = o.optString("productId");
        // Falls back to a "token" field when "purchaseToken" is absent, and to an empty string
        // when both are absent.
        token = o.optString("purchaseToken", o.optString("token"));
        developerPayload = o.optString("developerPayload");
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    @Override
    public String toString() {
        return "Purchase:" + json;
    }
}
