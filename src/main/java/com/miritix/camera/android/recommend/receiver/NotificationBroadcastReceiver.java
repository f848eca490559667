/*
 * Handles broadcasts from the recommendation notification. Every received intent first resets the
 * shown records through RecommendPrefs. The cancel action, which attachIntents sets as the
 * notification's delete intent, is also tracked as a "PushClean" event.
 */
package com.miritix.camera.android.recommend.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.miritix.camera.android.analytics.EventTracker;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.recommend.RecommendPrefs;

public class NotificationBroadcastReceiver extends BroadcastReceiver {
    public static final String RECOMMEND_NOTIFICATION_CLICK  = "recommend_notification_click";
    public static final String RECOMMEND_NOTIFICATION_CANCEL = "recommend_notification_cancel";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // This runs before the action is checked, so a click, a swipe or any other action resets
        // the records.
        RecommendPrefs.resetShownRecords();

        if (RECOMMEND_NOTIFICATION_CLICK.equals(action)) {
            // 点击通知栏事件

        } else if (RECOMMEND_NOTIFICATION_CANCEL.equals(action)) {
            // 滑动清除事件
            EventTracker.trackEvent(CameraApp.getApplication(), "PushClean");
        }
    }
}
