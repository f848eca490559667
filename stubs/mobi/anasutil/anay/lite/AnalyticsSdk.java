// Stand-in for the AnalyticsSdk analytics SDK: it records each event in memory, nothing more.
package mobi.anasutil.anay.lite;

import java.util.ArrayList;
import java.util.List;

public class AnalyticsSdk {
    /** Each event as "category|id|label|v1|v2|v3", newest last; a real-active ping as "realActive". */
    public static final List<String> events = new ArrayList<>();

    public static synchronized void sendEvent(String category, String eventId, String label, String value1, String value2, String value3) {
        events.add(category + "|" + eventId + "|" + label + "|" + value1 + "|" + value2 + "|" + value3);
    }

    public static synchronized void sendRealActiveEvent() {
        events.add("realActive");
    }
}
