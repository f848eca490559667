/*
 * Handles JPush notification callbacks. An arrival is only logged. On open, the message is logged
 * as JSON, the "custom" field is read from its extras, and HomeActivity is started from the
 * application context, either directly or through openHomeActivity when custom is non-empty.
 */
package com.miritix.camera.android.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.log.AppLogger;
import com.miritix.camera.android.main.HomeActivity;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class JPushMsgReceiver extends JPushMessageReceiver {
    /**
     * Always opens HomeActivity whatever custom contains. The intent keeps the flags the caller set.
     */
    public final void openHomeActivity(String custom, Intent intent) {
        // Throws NullPointerException for a null custom; the only caller here passes a non-empty
        // value.
        custom.hashCode();
        CameraApp.getApplication().startActivity(intent.setClass(CameraApp.getApplication(), HomeActivity.class));
    }

    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage notificationMessage) {
        super.onNotifyMessageArrived(context, notificationMessage);
        AppLogger.logErrorWithTag("JIGUANG", "MessageArrived_online: ");
    }

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage notificationMessage) {
        super.onNotifyMessageOpened(context, notificationMessage);
        AppLogger.logErrorWithTag("JIGUANG", "MessageOpened_online: ");
        // Gson serializes the whole NotificationMessage, including its extras, for the log.
        AppLogger.logErrorWithTag("JIGUANG", "MessageOpened_notificationMessage: " + new Gson().toJson(notificationMessage));
        Intent intent = new Intent();
        // NEW_TASK is required because the start uses the application context rather than an
        // activity. CLEAR_TOP brings an existing HomeActivity to the front, and NO_ANIMATION skips
        // the transition.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // notificationExtras is a JSON string and may be null or empty.
        String extras = notificationMessage.notificationExtras;
        String custom = null;
        if (TextUtils.isEmpty(extras)) {
            CameraApp.getApplication().startActivity(intent.setClass(CameraApp.getApplication(), HomeActivity.class));
        } else {
            // Invalid JSON leaves custom null, and a missing "custom" key gives an empty string.
            // Both end in the HomeActivity fallback below.
            try {
                custom = new JSONObject(extras).optString("custom");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (TextUtils.isEmpty(custom)) {
            CameraApp.getApplication().startActivity(intent.setClass(CameraApp.getApplication(), HomeActivity.class));
            return;
        }
        openHomeActivity(custom, intent);
    }
}
