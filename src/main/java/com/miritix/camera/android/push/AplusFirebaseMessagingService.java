/*
 * Receives Firebase Cloud Messaging callbacks. onMessageReceived logs each message and, only when
 * it carries a notification part, posts a system notification whose tap opens HomeActivity with
 * the data payload as extras. onNewToken passes each refreshed token to handleToken, which does
 * nothing with it.
 */
package com.miritix.camera.android.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.miritix.camera.android.log.AppLogger;
import com.miritix.camera.android.main.HomeActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class AplusFirebaseMessagingService extends FirebaseMessagingService {
    public final void handleToken(String token) {
    }

    public final void showNotification(String title, String body, Map<String, String> data) {
        Intent intent = new Intent(this, HomeActivity.class);
        // Reuses an existing HomeActivity and drops the activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Each data entry becomes a string extra on the HomeActivity intent, so the activity can
        // read the payload by key.
        if (data != null) {
            for (String key : data.keySet()) {
                intent.putExtra(key, data.get(key));
            }
        }
        // The PendingIntent can be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        // Posts on the "push" channel and auto-cancels on tap. The id passed to notify is always
        // 0, so each new push replaces the notification shown before it.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "push").setSmallIcon(NotificationIconHelper.getNotificationIconRes()).setWhen(System.currentTimeMillis()).setContentTitle(title).setContentText(body).setAutoCancel(true).setContentIntent(pendingIntent);
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(0, builder.build());
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String str = "AplusFirebaseMessagingService";
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("From: ");
        stringBuilder.append(remoteMessage.getFrom());
        AppLogger.logDebugWithTag(str, stringBuilder.toString());
        // Data-only messages stop after logging, and no notification is posted for them.
        if (remoteMessage.getData().size() > 0) {
            stringBuilder = new StringBuilder();
            stringBuilder.append("Message data payload: ");
            stringBuilder.append(remoteMessage.getData());
            AppLogger.logDebugWithTag(str, stringBuilder.toString());
        }
        // Title and body come from the notification part and extras from the data part, which may
        // be empty.
        if (remoteMessage.getNotification() != null) {
            stringBuilder = new StringBuilder();
            stringBuilder.append("Message Notification Body: ");
            stringBuilder.append(remoteMessage.getNotification().getBody());
            AppLogger.logDebugWithTag(str, stringBuilder.toString());
            showNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody(), remoteMessage.getData());
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // Logs that a refresh happened without logging the token value.
        AppLogger.logDebugWithTag("AplusFirebaseMessagingService", "Refreshed token received");
        handleToken(token);
    }
}
