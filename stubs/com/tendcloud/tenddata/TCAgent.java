// Stand-in for the TalkingData analytics SDK (TCAgent): it records each event in memory, nothing more.
package com.tendcloud.tenddata;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TCAgent {
    /** Each event as "id|label|params", newest last. */
    public static final List<String> events = new ArrayList<>();

    public static void onEvent(Context context, String eventId) {
        onEvent(context, eventId, null, null);
    }

    public static void onEvent(Context context, String eventId, String label) {
        onEvent(context, eventId, label, null);
    }

    public static synchronized void onEvent(Context context, String eventId, String label, Map<String, Object> params) {
        events.add(eventId + "|" + label + "|" + params);
    }
}
