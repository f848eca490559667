/*
 * Wraps two analytics SDKs. The log helpers send to AnalyticsSdk under the main_features category,
 * fill unused value slots with empty strings, and echo to AppLogger when logging is enabled.
 * logEventPairs and logEventMap instead build a JSON object for AppLog.onEventV3. Event ids ending
 * in external_show or external_click also send a memory_clean event to AnalyticsSdk.
 */
package com.miritix.camera.android.analytics;

import android.util.Pair;

import com.miritix.camera.android.log.AppLogger;
import com.bytedance.applog.AppLog;

import java.util.Map;
import java.util.Set;

import mobi.anasutil.anay.lite.AnalyticsSdk;

import org.json.JSONObject;

public class AnalyticsEvents {
    public static void logEvent(String eventId, String label) {
        AnalyticsSdk.sendEvent("main_features", eventId, label, "", "", "");
        if (AppLogger.isLoggingEnabled()) {
            AppLogger.logInfo("Analytics", "eventId " + eventId + " label :" + label);
        }
    }

    public static void logMemoryClean() {
        AnalyticsSdk.sendEvent("memory_clean", "external_all_behavior_behavior", null, null, null, null);
    }

    public static void logRealActive() {
        AnalyticsSdk.sendRealActiveEvent();
        if (AppLogger.isLoggingEnabled()) {
            AppLogger.logInfo("Analytics", "realActive");
        }
    }

    public static void logEventWithValue(String eventId, String label, String value) {
        AnalyticsSdk.sendEvent("main_features", eventId, label, value, "", "");
        if (AppLogger.isLoggingEnabled()) {
            AppLogger.logInfo("Analytics", "eventId : " + eventId + "   label : " + label + "  value : " + value);
        }
    }

    public static void logEventWithValues(String eventId, String label, String value1, String value2) {
        AnalyticsSdk.sendEvent("main_features", eventId, label, value1, value2, "");
        if (AppLogger.isLoggingEnabled()) {
            AppLogger.logInfo("Analytics", "eventId : " + eventId + "   label : " + label +
                    "  value1 : " + value1 + "  value2 : " + value2);
        }
    }

    public static void logEventId(String eventId) {
        AnalyticsSdk.sendEvent("main_features", eventId, "", "", "", "");
        if (AppLogger.isLoggingEnabled()) {
            AppLogger.logInfo("Analytics", "eventId : " + eventId);
        }
    }

    public static void logEventPairs(String eventId, Pair<String, String>... values) {
        JSONObject jsonObject = new JSONObject();
        // The try wraps the whole loop, so an exception from one put stops adding pairs; the event
        // is still sent with the pairs already added.
        try {
            for (int i = 0; i < values.length; i++) {
                jsonObject.put(values[i].first, values[i].second);
            }
        } catch (Exception e) {

        }
        // The suffix check looks only at the event id, and the memory_clean event goes out before
        // the AppLog event.
        if (eventId.endsWith("external_show")) {
            logMemoryClean();
        } else if (eventId.endsWith("external_click")) {
            logExternalBehavior();
        }
        AppLog.onEventV3(eventId, jsonObject);
    }

    public static void logEventMap(String eventId, Map<String, String> params) {
        // A null map sends nothing at all, while an empty map sends the event with an empty JSON
        // object.
        if (params == null) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        Set<String> keySet = params.keySet();
        for (String s : keySet) {
            // Each put has its own try, so a failing entry is skipped and the remaining entries
            // are still added.
            try {
                jsonObject.put(s, params.get(s));
            } catch (Exception e) {
            }
        }
        AppLog.onEventV3(eventId, jsonObject);
    }

    public static void logExternalBehavior() {
        AnalyticsSdk.sendEvent("memory_clean", "external_all_behavior_behavior", null, null, null, null);
    }

}
