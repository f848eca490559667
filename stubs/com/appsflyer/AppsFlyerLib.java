// Stand-in for the AppsFlyer SDK: it records each event in memory, nothing more.
package com.appsflyer;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();
    /** Each event as "name|values", newest last. */
    public final List<String> events = new ArrayList<>();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public synchronized void trackEvent(Context context, String eventName, Map<String, Object> values) {
        events.add(eventName + "|" + values);
    }
}
