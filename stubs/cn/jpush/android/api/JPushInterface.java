// Stand-in for the JPush SDK: the app's reports of opened notifications are recorded in memory.
package cn.jpush.android.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class JPushInterface {
    /** Each opened report as "msgId|romType", newest last. */
    public static final List<String> openedReports = new ArrayList<>();

    public static synchronized void reportNotificationOpened(Context context, String msgId, byte romType) {
        openedReports.add(msgId + "|" + romType);
    }
}
