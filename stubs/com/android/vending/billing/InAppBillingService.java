// Stand-in for Google Play's in-app billing service. It sells nothing on its own: its catalogue is
// empty, the user owns nothing, and every purchase comes back cancelled (unpaid). Only a test's
// own calls add products (addProduct) or let the next purchase of a product be paid (setPaid).
package com.android.vending.billing;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class InAppBillingService {
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;

    private static final Map<String, String> prices = new LinkedHashMap<>();
    private static final Map<String, String> paidTokens = new LinkedHashMap<>();
    private static final Map<String, String> owned = new LinkedHashMap<>();
    private static int orders;

    public static synchronized void addProduct(String sku, String price) {
        prices.put(sku, price);
    }

    /** The next purchase of this product is paid, with this purchase token. */
    public static synchronized void setPaid(String sku, String token) {
        paidTokens.put(sku, token);
    }

    public static synchronized void reset() {
        prices.clear();
        paidTokens.clear();
        owned.clear();
    }

    /**
     * Every item type is reported supported here, whereas Google Play can report billing as
     * unavailable.
     */
    public static boolean isBillingSupported(String itemType) {
        return true;
    }

    /** Details (JSON) of the listed products that the catalogue holds. */
    public static synchronized List<String> getSkuDetails(String itemType, List<String> skus) {
        List<String> details = new ArrayList<>();
        for (String sku : skus) {
            if (prices.containsKey(sku)) {
                details.add(json("productId", sku, "type", itemType, "price", prices.get(sku)));
            }
        }
        return details;
    }

    /** The user's purchases (JSON). */
    public static synchronized List<String> getPurchases(String itemType) {
        // Owned purchases are returned whatever itemType is asked for, while Google Play lists
        // them per type.
        return new ArrayList<>(owned.values());
    }

    /** The purchase (JSON) when it is paid, or null when the user did not pay. */
    public static synchronized String buy(String packageName, String sku, String itemType, String developerPayload) {
        String token = paidTokens.remove(sku);
        // An unknown product also gives null here, the same as an unpaid purchase, while Google
        // Play reports an unavailable item separately.
        if (token == null || !prices.containsKey(sku)) {
            return null;
        }
        String purchase = json("orderId", "GPA.stand-in." + (++orders), "packageName", packageName,
                "productId", sku, "purchaseTime", String.valueOf(System.currentTimeMillis()),
                "purchaseToken", token, "developerPayload", developerPayload);
        owned.put(sku, purchase);
        return purchase;
    }

    private static String json(String... pairs) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                o.put(pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o.toString();
    }
}
