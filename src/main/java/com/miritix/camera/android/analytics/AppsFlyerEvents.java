package com.miritix.camera.android.analytics;

import android.content.Context;

import com.miritix.camera.android.log.AppLogger;
import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

/**
 * Forwards events to the AppsFlyer SDK with at most one key-value pair and echoes each one to
 * AppLogger when logging is enabled.
 */
public class AppsFlyerEvents {
    public static void trackEvent2(Context context, String eventId) {
        // Sends only the id, with no event values.
        AppsFlyerLib.getInstance().trackEvent(context, eventId, null);
        if (AppLogger.isLoggingEnabled()) {
            AppLogger.logInfo("AppsFlyers", "eventId :" + eventId);
        }
    }

    public static void trackEventLabel(Context context, String eventId, String label) {
        Map<String, Object> eventValue = new HashMap<>();
        // The event id itself is the key and the label is the value, so eventId "Share" with label
        // "home" sends the map {Share=home}.
        eventValue.put(eventId, label);
        AppsFlyerLib.getInstance().trackEvent(context, eventId, eventValue);
        if (AppLogger.isLoggingEnabled()) {
            AppLogger.logInfo("AppsFlyers", "eventId :" + eventId + "  label:" + label);
        }
    }

    public static void trackEventValue(Context context, String eventId, String label, String value) {
        Map<String, Object> eventValue = new HashMap<>();
        // Here the label is the key, unlike in trackEventLabel.
        eventValue.put(label, value);
        AppsFlyerLib.getInstance().trackEvent(context, eventId, eventValue);
        if (AppLogger.isLoggingEnabled()) {
            AppLogger.logInfo("AppsFlyers", "eventId :" + eventId + "  label:" + label + "  value:" + value);
        }
    }
}
