// Stand-in for the JPush SDK's message receiver: it turns the broadcast it is handed (action
// cn.jpush.android.intent.RECEIVE_MESSAGE) into a NotificationMessage and delivers it as arrived
// or, with extra EXTRA_EVENT = EVENT_OPENED, as opened.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.NotificationMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION = "cn.jpush.android.intent.RECEIVE_MESSAGE";
    public static final String EXTRA_EVENT = "event";
    public static final String EVENT_OPENED = "opened";
    public static final String EXTRA_MSG_ID = "msg_id";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_EXTRAS = "n_extras";

    /**
     * This stub ignores the intent's action and delivers every broadcast as a notification,
     * arrived unless extra event is "opened"; the JPush SDK's receiver also handles custom
     * messages, registration and connection events.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationMessage message = new NotificationMessage();
        message.msgId = intent.getStringExtra(EXTRA_MSG_ID);
        message.notificationTitle = intent.getStringExtra(EXTRA_TITLE);
        message.notificationContent = intent.getStringExtra(EXTRA_CONTENT);
        message.notificationExtras = intent.getStringExtra(EXTRA_EXTRAS);
        if (EVENT_OPENED.equals(intent.getStringExtra(EXTRA_EVENT))) {
            onNotifyMessageOpened(context, message);
        } else {
            onNotifyMessageArrived(context, message);
        }
    }

    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
    }

    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
    }
}
