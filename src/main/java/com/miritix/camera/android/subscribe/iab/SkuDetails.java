/*
 * Reads only the product id and the price from the JSON; every other field stays in the raw text
 * kept for toString.
 */
package com.miritix.camera.android.subscribe.iab;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product as the billing service describes it (JSON with productId, type, price, title).
 */
public class SkuDetails {
    private final String sku;
    private final String price;
    private final String json;

    /**
     * A missing productId or price becomes an empty string; only text that is not a JSON object
     * throws.
     */
    public SkuDetails(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        this.json = json;
        sku = o.optString("productId");
        price = o.optString("price");
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + json;
    }
}
