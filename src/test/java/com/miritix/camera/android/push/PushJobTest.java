/*
 * Exercises three push entry points and checks that each leads to an intent for HomeActivity. An
 * FCM message is handed to AplusFirebaseMessagingService as a started-service intent. A JPush
 * "opened" broadcast is sent to the app. MipushTestActivity is launched with an offline payload.
 * The static helpers return the shadow notification manager or the next started activity intent,
 * so tests assert on what was posted or launched, including payloads with no extras or no JSON.
 */
package com.miritix.camera.android.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.main.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.service.JPushMessageReceiver;

/** A push message (FCM or JPush, SDKs are stand-ins) opens HomeActivity with its data. */
@RunWith(RobolectricTestRunner.class)
public class PushJobTest {

    static ShadowNotificationManager notifications() {
        // The shadow of the app's NotificationManager lists every notification posted during the
        // test.
        return shadowOf((NotificationManager) CameraApp.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    static void deliverFcm(Intent message) {
        // The message fields travel as extras on an intent with ACTION_MESSAGE. startCommand
        // passes flags 0 and start id 1 to onStartCommand.
        Robolectric.buildService(AplusFirebaseMessagingService.class,
                message.setAction(FirebaseMessagingService.ACTION_MESSAGE)).create().startCommand(0, 1);
    }

    @Test
    public void fcmMessageShowsANotificationThatOpensHomeWithItsData() {
        // a data-only message is only logged
        deliverFcm(new Intent().putExtra(RemoteMessage.KEY_FROM, "sender").putExtra("page", "store"));
        // Without a title and body, the first message posts nothing.
        assertTrue(notifications().getAllNotifications().isEmpty());

        deliverFcm(new Intent().putExtra(RemoteMessage.KEY_FROM, "sender")
                .putExtra(RemoteMessage.KEY_TITLE, "New stickers").putExtra(RemoteMessage.KEY_BODY, "Try them")
                .putExtra("page", "store"));
        // The second message carries a title and body, so the first posted notification is the one
        // to inspect.
        Notification notification = notifications().getAllNotifications().get(0);
        assertEquals("New stickers", notification.extras.getString(Notification.EXTRA_TITLE));
        // getSavedIntent yields the intent inside the PendingIntent, so its target and extras can
        // be checked without sending it.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), open.getComponent().getClassName());
        // Building HomeActivity from that intent shows that the "page" extra reaches the
        // activity's own intent.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, open).create().get();
        assertEquals("store", home.getIntent().getStringExtra("page"));
    }

    static Intent openJPush(String extras) {
        CameraApp app = CameraApp.getApplication();
        // The broadcast is matched by a category equal to the app's package and carries the opened
        // event, message id "42" and the given extras string.
        app.sendBroadcast(new Intent(JPushMessageReceiver.ACTION).addCategory(app.getPackageName())
                .putExtra(JPushMessageReceiver.EXTRA_EVENT, JPushMessageReceiver.EVENT_OPENED)
                .putExtra(JPushMessageReceiver.EXTRA_MSG_ID, "42").putExtra(JPushMessageReceiver.EXTRA_EXTRAS, extras));
        // Broadcasts are delivered on the main looper, so it is idled before the started activity
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void openedJPushNotificationOpensHome() {
        Intent open = openJPush("{\"custom\":\"store\"}");
        assertEquals(HomeActivity.class.getName(), open.getComponent().getClassName());
        // The activity is started from an application context, not an activity, so Android
        // requires FLAG_ACTIVITY_NEW_TASK.
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Creating HomeActivity from the intent checks that it accepts the intent without
        // throwing.
        Robolectric.buildActivity(HomeActivity.class, open).create();
        // extras that are not JSON still open home
        assertEquals(HomeActivity.class.getName(), openJPush("not json").getComponent().getClassName());
    }

    static Intent openOffline(String payload) {
        // The payload goes in under the "JMessageExtra" extra, read when the activity is created.
        MipushTestActivity launch = Robolectric.buildActivity(MipushTestActivity.class,
                new Intent().putExtra("JMessageExtra", payload)).create().get();
        // The launch activity finishes itself once it has started the next screen.
        assertTrue(launch.isFinishing());
        return shadowOf(launch).getNextStartedActivity();
    }

    @Test
    public void notificationOpenedOfflineOpensHomeWithoutExtrasOrJson() {
        // a payload without its extras object is reported opened and opens home
        assertEquals(HomeActivity.class.getName(), openOffline("{\"msg_id\":\"7\"}").getComponent().getClassName());
        // The report is recorded under the payload's msg_id "7", as the string "7|0".
        assertTrue(JPushInterface.openedReports.contains("7|0"));
        // a payload that is not JSON still opens home
        assertEquals(HomeActivity.class.getName(), openOffline("not json").getComponent().getClassName());
    }
}
