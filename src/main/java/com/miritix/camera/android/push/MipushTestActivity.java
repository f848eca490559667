/*
 * Handles a tapped JPush notification that arrives as an intent and is logged as an offline open,
 * reports the open back to JPush and forwards to HomeActivity. onCreate calls handleLaunchIntent,
 * which takes the payload from the intent's data URI or else from the "JMessageExtra" extra,
 * passes it to handleNotificationPayload and then finishes this activity.
 */
package com.miritix.camera.android.push;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.log.AppLogger;
import com.miritix.camera.android.main.HomeActivity;

import org.json.JSONObject;

public class MipushTestActivity extends AppCompatActivity {
    /**
     * Tag for the "msg content" log line; the other log lines here use the "JIGUANG" tag.
     */
    public static String TAG = MipushTestActivity.class.getName();

    public final void handleNotificationPayload(String payload) {
        try {
            JSONObject json = new JSONObject(payload);
            // A missing "n_extras" yields an empty custom value, so HomeActivity is opened.
            JSONObject extras = json.optJSONObject("n_extras");
            String custom = extras != null ? extras.optString("custom") : "";
            String msgId = json.optString("msg_id");
            // optInt yields 0 when rom_type is absent, and the value is narrowed to a byte for
            // reportNotificationOpened.
            byte romType = (byte) json.optInt("rom_type");
            JPushInterface.reportNotificationOpened(CameraApp.getApplication(), msgId, romType);
            if (TextUtils.isEmpty(custom)) {
                startActivity(new Intent(this, HomeActivity.class));
            } else {
                onStartActivity(custom);
            }
        } catch (Exception e) {
            // Any parse or reporting error still ends with HomeActivity being started.
            e.printStackTrace();
            startActivity(new Intent(this, HomeActivity.class));
        }
    }

    public final void handleLaunchIntent() {
        String uri = getIntent().getData() != null ? getIntent().getData().toString() : null;
        // The extra is read only when the data URI is missing or empty and the intent has extras.
        if (TextUtils.isEmpty(uri) && getIntent().getExtras() != null) {
            AppLogger.logErrorWithTag("JIGUANG", "data_1: " + uri);
            uri = getIntent().getExtras().getString("JMessageExtra");
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("msg content is ");
        stringBuilder.append(uri);
        AppLogger.logErrorWithTag(TAG, stringBuilder.toString());
        stringBuilder = new StringBuilder();
        stringBuilder.append("data_2: ");
        stringBuilder.append(uri);
        AppLogger.logErrorWithTag("JIGUANG", stringBuilder.toString());
        if (TextUtils.isEmpty(uri)) {
            startActivity(new Intent(this, HomeActivity.class));
        } else {
            handleNotificationPayload(uri);
        }
        // Finishes after starting the next activity, so this one does not stay in the back stack.
        finish();
    }

    public void onStartActivity(String custom) {
        // Always opens HomeActivity whatever custom contains.
        custom.hashCode();
        startActivity(new Intent(this, HomeActivity.class));
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        AppLogger.logErrorWithTag("JIGUANG", "MessageOpened_offline: ");
        handleLaunchIntent();
    }
}
