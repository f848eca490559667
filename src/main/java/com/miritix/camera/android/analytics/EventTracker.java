/*
 * Sends each event both to TCAgent and, through AnalyticsEvents, to AnalyticsSdk, using the same
 * id and label for both so the two stay in step.
 */
package com.miritix.camera.android.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.tendcloud.tenddata.TCAgent;

import java.util.HashMap;
import java.util.Map;

public class EventTracker {

    public static void trackEvent(Context context, String eventId) {
        TCAgent.onEvent(context, eventId);
        AnalyticsEvents.logEventId(eventId);
    }

    public static void trackEventLabel(Context context, String eventId, String label) {
        TCAgent.onEvent(context, eventId, label);
        AnalyticsEvents.logEvent(eventId, label);
    }

    public static void trackEventWithMap(Context context, String eventId, String label, Map<String, Object> hashMap, String value) {
        // The map goes only to TCAgent and the value only to AnalyticsEvents, so the two SDKs can
        // receive different data.
        TCAgent.onEvent(context, eventId, label, hashMap);
        AnalyticsEvents.logEventWithValue(eventId, label, value);
    }

    public static void trackEventValue(Context context, String eventId, String label, String value) {
        HashMap<String, Object> hashMap = null;
        // An empty or null label gives TCAgent a null map, while AnalyticsEvents still receives
        // the value.
        if (!TextUtils.isEmpty(label)) {
            hashMap = new HashMap<>();
            hashMap.put(label, value);
        }
        TCAgent.onEvent(context, eventId, label, hashMap);
        AnalyticsEvents.logEventWithValue(eventId, label, value);
    }

    public static void trackEventValues(Context context, String eventId, String label, String value1, String value2) {
        HashMap<String, Object> hashMap = null;
        // As in trackEventValue, no map is built when the label is empty.
        if (!TextUtils.isEmpty(label)) {
            hashMap = new HashMap<>();
            hashMap.put(label, value1);
            hashMap.put(label, value2);
        }
        TCAgent.onEvent(context, eventId, label, hashMap);
        AnalyticsEvents.logEventWithValues(eventId, label, value1, value2);
    }

}
