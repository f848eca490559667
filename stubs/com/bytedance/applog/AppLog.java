// Stand-in for the AppLog analytics SDK: it records each event in memory, nothing more.
package com.bytedance.applog;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AppLog {
    /** Each event as "name|params-json", newest last. */
    public static final List<String> events = new ArrayList<>();

    public static synchronized void onEventV3(String event, JSONObject params) {
        events.add(event + "|" + params);
    }
}
