/*
 * Static helpers around the stored subscription and the billing inventory. SubscribeController
 * calls getSubscribableSkus before each query, buildSubscriptionMap on the result,
 * saveFromInventory on each loaded map, and isGenuinePurchase and isValidToken on purchases.
 * saveSubscription writes the stored token, SKU and on-flag in PreferenceUtil together.
 * getCurrentSubscriptionType reads them back and turns the SKU into a cycle code (0 yearly, 1
 * monthly, -1 none) through SubscribeHelper's SKU lists. SKU selection and map building both use
 * SubscribeHelper's full list first and a fixed SKU list when it is null or empty.
 */
package com.miritix.camera.android.subscribe.core;

import android.text.TextUtils;

import com.miritix.camera.android.log.AppLogger;
import com.miritix.camera.android.subscribe.helper.SubscribeHelper;
import com.miritix.camera.android.subscribe.iab.Inventory;
import com.miritix.camera.android.subscribe.iab.Purchase;
import com.miritix.camera.android.subscribe.iab.SkuDetails;
import com.miritix.camera.android.subscribe.iab.SubscriptionInfo;
import com.miritix.camera.android.util.PreferenceUtil;
import com.miritix.camera.android.vip.util.VipUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SubscriptionUtils {

    /**
     * Always true, so callers never see the feature switched off.
     */
    public static boolean isSubscriptionFeatureOn() {
        return true;
    }

    /**
     * The sync flag and time live under their own keys; they read false and 0 until first written.
     */
    public static boolean isBasicsSyncEnabled() {
        return PreferenceUtil.getBoolean("basics_key_sync", false);
    }

    /**
     * A yearly stored SKU gives type_year and a monthly one gives type_month. No valid stored
     * subscription, or an SKU found in no list, gives an empty string.
     */
    public static String getCurrentTypeName() {
        int currentType = getCurrentSubscriptionType();
        if ( currentType == 0) {
            return "type_year";
        } else if (currentType == 1) {
            return "type_month";
        } else {
             return "";
        }
    }

    public static void setBasicsSync(boolean isSync) {
        PreferenceUtil.putBoolean("basics_key_sync", isSync);
    }


    public static void setBasicsSyncTime(long time) {
        PreferenceUtil.putLong("basics_key_sync_time", time);
    }

    public static long getBasicsSyncTime() {
        return PreferenceUtil.getLong("basics_key_sync_time", 0L);
    }

    /**
     * All three stored values must agree: the on-flag true, a token accepted by isValidToken and a
     * non-empty SKU. Otherwise the result is -1 without consulting the SKU lists.
     */
    public static int getCurrentSubscriptionType() {
        int cycle = -1;
        String token = PreferenceUtil.getString("pref_subscribe_token", "");
        String sku = PreferenceUtil.getString("pref_subscribe_sku", "");

        if(PreferenceUtil.getBoolean("pref_subscribe_on",false) && SubscriptionUtils.isValidToken(token) && !TextUtils.isEmpty(sku)) {
            cycle = getCycleForSku(sku);
        }

        return cycle;
    }

    /**
     * Monthly lists are searched before yearly ones, so a SKU listed in both gets 1. Null or empty
     * lists are skipped, and an unlisted SKU gives -1. Example: a SKU found only in
     * getYearSaleSubscribe returns 0.
     */
    public static int getCycleForSku(String sku) {
        List<String> monthSub  = SubscribeHelper.getInstance().getMonthSubscribe();
        if (monthSub!=null && monthSub.size()>0){
            for (String s : monthSub) {
                if(s.equals(sku))
                    return 1;
            }
        }

        List<String> monthSaleSub  = SubscribeHelper.getInstance().getMonthSaleSubscribe();
        if (monthSaleSub!=null && monthSaleSub.size()>0){
            for (String s : monthSaleSub) {
                if(s.equals(sku))
                    return 1;
            }
        }

        List<String> yearSaleSub  = SubscribeHelper.getInstance().getYearSaleSubscribe();
        if (yearSaleSub!=null && yearSaleSub.size()>0){
            for (String s : yearSaleSub) {
                if(s.equals(sku))
                    return 0;
            }
        }

        List<String> yearSaleSub1  = SubscribeHelper.getInstance().getYearSubscribe();
        if (yearSaleSub1!=null && yearSaleSub1.size()>0){
            for (String s : yearSaleSub1) {
                if(s.equals(sku))
                    return 0;
            }
        }


        return -1;


    }

    /**
     * Reads a period string into a day count, counting a week as 7 days, and falls back to 3 on
     * any parse error. Examples: "P3D" gives 3, and "P1W2D" gives 1*7+2 = 9. A string with no D,
     * such as "P1M", makes substring throw, so 3 is returned; null also returns 3.
     */
    public static int parseCycleCode(String s) {
        int cycleCode = 3;
        try {
            int p = s.indexOf("P");
            int w = s.indexOf("W");
            int d = s.indexOf("D");

            if (w < 0) {
                cycleCode = Integer.parseInt(s.substring(p + 1, d));
            } else {
                int cycle1 = Integer.parseInt(s.substring(p + 1, w));
                cycleCode = cycle1 * 7 + Integer.parseInt(s.substring(w + 1, d));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cycleCode;
    }


    /**
     * Same mapping as getCurrentTypeName but for a given code, so a cycle from getCycleForSku can
     * be named without reading the stored state.
     */
    public static String getTypeNameFromCode(int cycleCode) {
        if ( cycleCode == 0) {
            return "type_year";
        } else if (cycleCode == 1) {
            return "type_month";
        } else {
            return "";
        }
    }


    /**
     * 限时折扣
     *
     * @param priceHtml 原价  --- "RM 6.90"
     * @param discount  限时折扣 --- 0.5
     */
    public static String applyDiscountToPrice(String priceHtml, float discount) {
        // Only the first decimal number in the string is scaled. A price without a decimal point,
        // or with a comma as separator, is returned unchanged.
        String regEx = "\\d+\\.\\d+";
        Pattern pat = Pattern.compile(regEx);
        Matcher mat = pat.matcher(priceHtml);
        AppLogger.logDebugWithTag("getMountPrice", "price : " + priceHtml);
        if (mat.find()) {
            Float aFloat = Float.valueOf(mat.group());
            AppLogger.logDebugWithTag("getMountPrice", "aFloat : " + aFloat);
            Float charge1 = aFloat * discount;//数字不带货币符号的价格

            //数字保留两位小数，不四舍五入
            int i = (int) (charge1 * 100);
            float v = (float) i;
            // Example: "RM 6.90" with 0.5 gives 3.45, then 345 hundredths, then "3.45". Because
            // String.valueOf prints a float, trailing zeros drop: 6.80 with 0.5 gives "3.4".
            String s = String.valueOf(v / 100);
            int start = mat.start();
            AppLogger.logDebugWithTag("getMountPrice", "start : " + start);
            int end = mat.end();
            AppLogger.logDebugWithTag("getMountPrice", "end : " + end);
            String priceChar;//货币符号
            if (start > 0) {//符号在前面
                // Everything before the number is kept as the currency text, and anything after
                // the number is dropped.
                priceChar = priceHtml.substring(0, start);
                AppLogger.logDebugWithTag("getMountPrice", "priceChar : " + priceChar);
                return priceChar + s;
            } else {//符号在后面
                // With the number at the start, only the text after it is kept; for example, "6.90
                // €" with 0.5 gives "3.45 €".
                priceChar = priceHtml.substring(end);
                AppLogger.logDebugWithTag("getMountPrice", "priceChar : " + priceChar);
                return s + priceChar;
            }

        }
        return priceHtml;
    }

    /**
     * Empty string when nothing is stored or after the stored subscription was cleared.
     */
    public static String getSavedSku() {
        return PreferenceUtil.getString("pref_subscribe_sku", "");
    }

    /**
     * SubscribeHelper's list wins whenever it has entries. Only when it is null or empty are the
     * nine fixed SKUs queried. Always returns a new, non-empty list.
     */
    public static List<String> getSubscribableSkus() {
        List<String> subscribeSkus=new ArrayList<>();

        List<String> currentSubscription  = SubscribeHelper.getInstance().getAllSubsData();
        if (currentSubscription!=null && currentSubscription.size()>0){
            subscribeSkus.addAll(currentSubscription);
        }else{
            subscribeSkus.add("com.miritix.camera.android.monthlynormalvip");
            subscribeSkus.add("com.miritix.camera.android.yearlynormalvip");
            subscribeSkus.add("com.miritix.camera.android.monthlynormalvip1299");
            subscribeSkus.add("com.miritix.camera.android.yearlynormalvip8399");
            subscribeSkus.add("com.miritix.camera.android.monthlynormalvip3399");
            subscribeSkus.add("com.miritix.camera.android.yearlynormalvip99");
            subscribeSkus.add("monthlyvip2599.apluscam");
            subscribeSkus.add("yearlyvip9588.apluscam");
            subscribeSkus.add("yearlyvip8388.apluscam");
        }

       return subscribeSkus;
    }

    /**
     * With a SubscribeHelper list, every listed SKU must have details, or the whole result is null
     * even if the others loaded. Without one, each fixed SKU is added only when its details exist.
     * Entries are keyed by skuDetails.getSku() and pair the details with whatever purchase the
     * inventory holds for that SKU.
     */
    public static Map<String, SubscriptionInfo> buildSubscriptionMap(Inventory inventory) {
        List<String> currentSubscription  = SubscribeHelper.getInstance().getAllSubsData();
        HashMap<String,SubscriptionInfo> map = new HashMap<>();
        if (currentSubscription!=null && currentSubscription.size()>0){
            for (String sku:currentSubscription){
                Purchase purchase = inventory.getPurchase(sku);
                SkuDetails skuDetails = inventory.getSkuDetails(sku);
                if (skuDetails == null) {
                    return null;
                } else {
                    map.put(skuDetails.getSku(), new SubscriptionInfo(skuDetails, purchase));
                }
            }

            return map;
        }


            Purchase monthPurchase = inventory.getPurchase("com.miritix.camera.android.monthlynormalvip");
            SkuDetails monthSkuDetails = inventory.getSkuDetails("com.miritix.camera.android.monthlynormalvip");

            Purchase yearPurchase = inventory.getPurchase("com.miritix.camera.android.yearlynormalvip");
            SkuDetails yearSkuDetails = inventory.getSkuDetails("com.miritix.camera.android.yearlynormalvip");

            Purchase monthPurchase1299 = inventory.getPurchase("com.miritix.camera.android.monthlynormalvip1299");
            SkuDetails monthSkuDetails1299 = inventory.getSkuDetails("com.miritix.camera.android.monthlynormalvip1299");

            Purchase yearPurchase8399 = inventory.getPurchase("com.miritix.camera.android.yearlynormalvip8399");
            SkuDetails yearSkuDetails8399 = inventory.getSkuDetails("com.miritix.camera.android.yearlynormalvip8399");

            Purchase monthPurchase3399 = inventory.getPurchase("com.miritix.camera.android.monthlynormalvip3399");
            SkuDetails monthSkuDetails3399 = inventory.getSkuDetails("com.miritix.camera.android.monthlynormalvip3399");

            Purchase yearPurchase99 = inventory.getPurchase("com.miritix.camera.android.yearlynormalvip99");
            SkuDetails yearSkuDetails99 = inventory.getSkuDetails("com.miritix.camera.android.yearlynormalvip99");


        Purchase monthPurchase2599 = inventory.getPurchase("monthlyvip2599.apluscam");
        SkuDetails monthSkuDetails2599 = inventory.getSkuDetails("monthlyvip2599.apluscam");

        Purchase yearPurchase9588 = inventory.getPurchase("yearlyvip9588.apluscam");
        SkuDetails yearSkuDetails9588 = inventory.getSkuDetails("yearlyvip9588.apluscam");

        Purchase yearPurchase8388 = inventory.getPurchase("yearlyvip8388.apluscam");
        SkuDetails yearSkuDetails8388 = inventory.getSkuDetails("yearlyvip8388.apluscam");


            if (monthSkuDetails != null) {
                map.put(monthSkuDetails.getSku(), new SubscriptionInfo(monthSkuDetails, monthPurchase));
            }

            if (monthSkuDetails1299 != null) {
                map.put(monthSkuDetails1299.getSku(), new SubscriptionInfo(monthSkuDetails1299, monthPurchase1299));
            }


            if (yearSkuDetails != null) {
                map.put(yearSkuDetails.getSku(), new SubscriptionInfo(yearSkuDetails, yearPurchase));
            }

            if (yearSkuDetails8399 != null) {
                map.put(yearSkuDetails8399.getSku(), new SubscriptionInfo(yearSkuDetails8399, yearPurchase8399));
            }

            if (monthSkuDetails3399 != null) {
                map.put(monthSkuDetails3399.getSku(), new SubscriptionInfo(monthSkuDetails3399, monthPurchase3399));
            }



            if (yearSkuDetails99 != null) {
                map.put(yearSkuDetails99.getSku(), new SubscriptionInfo(yearSkuDetails99, yearPurchase99));
            }

            if (monthSkuDetails2599 != null) {
                map.put(monthSkuDetails2599.getSku(), new SubscriptionInfo(monthSkuDetails2599, monthPurchase2599));
            }

            if (yearSkuDetails9588 != null) {
                map.put(yearSkuDetails9588.getSku(), new SubscriptionInfo(yearSkuDetails9588, yearPurchase9588));
            }
        if (yearSkuDetails8388 != null) {
            map.put(yearSkuDetails8388.getSku(), new SubscriptionInfo(yearSkuDetails8388, yearPurchase8388));
        }



        // An empty map becomes null, which SubscribeController treats like a failed query: loading
        // off and not subscribed.
        if(map.size() > 0){
            return map;
        }

        return null;
    }

    /**
     * Stores the first purchased subscription of the map, or clears the stored one if none is purchased.
     */
    public static void saveFromInventory(Map<String, SubscriptionInfo> subscriptions) {
        // A null map leaves the stored subscription untouched. With several purchased entries, the
        // one kept depends on the map's iteration order, which for the HashMap from
        // buildSubscriptionMap is not the order of the SKU list.
        if (subscriptions == null) {
            return;
        }
        for (String sku : subscriptions.keySet()) {
            SubscriptionInfo info = subscriptions.get(sku);
            if (info.isPurchased()) {
                saveSubscription(sku, info.getToken());
                return;
            }
        }
        // isValidToken rejects an empty token, so this always takes the clearing branch of
        // saveSubscription.
        saveSubscription("", "");
    }

    /**
     * With a non-empty SKU and an accepted token, it stores both, sets the on-flag and calls
     * VipUtil.onSubscribed. Otherwise it clears all three keys without notifying VipUtil.
     */
    public static void saveSubscription(String sku, String token) {
        if (isValidToken(token) && !TextUtils.isEmpty(sku)) {
            PreferenceUtil.putString("pref_subscribe_token", token);
            PreferenceUtil.putBoolean("pref_subscribe_on", true);
            PreferenceUtil.putString("pref_subscribe_sku", sku);
            VipUtil.onSubscribed();
        } else {
            PreferenceUtil.putString("pref_subscribe_token", "");
            PreferenceUtil.putBoolean("pref_subscribe_on", false);
            PreferenceUtil.putString("pref_subscribe_sku", "");
        }
    }

    /**
     * Compares against the same payload string launchPurchase sends, so a purchase with a
     * different or null payload fails the check.
     */
    public static boolean isGenuinePurchase(Purchase purchase) {
        return "YOUR_DEVELOPER_PAYLOAD".equals(purchase.getDeveloperPayload());
    }

    /**
     * 客户端验证Token
     */
    public static boolean isValidToken(String token) {
        // Accepts a non-empty token that is at least 100 characters long or contains ".AO-J"
        // anywhere; a null or empty token fails. Example: a 60-character token without that marker
        // is rejected, while a 20-character one containing it passes.
        return !TextUtils.isEmpty(token) && (token.length() >= 100 || token.contains(".AO-J"));
    }
}
