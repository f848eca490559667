/*
 * Tests the recommendation flow against a local StoreServer, with StoreHttpUtils pointed at it.
 * The default time zone is swapped so the device's local hour falls inside or outside the allowed
 * window. The first test starts RecommendAlarmService and polls until it stops notifying. It then
 * inspects the posted notification's content and delete intents and RecommendPrefs' shown records.
 * The second test builds the same tap intent through attachIntents and drives RecommendActivity's
 * apply dialog. The default time zone, the server and ResourceDatabase.instance are saved or reset
 * around every test.
 */
package com.miritix.camera.android.recommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.widget.TextView;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.database.ResourceDatabase;
import com.miritix.camera.android.database.store.DbStoreBean;
import com.miritix.camera.android.database.type.StoreTypeBean;
import com.miritix.camera.android.edit.base.IntentExtras;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.gallery.GalleryActivity;
import com.miritix.camera.android.main.HomeActivity;
import com.miritix.camera.android.recommend.service.RecommendAlarmService;
import com.miritix.camera.android.store.util.StoreHttpUtils;
import com.sq.magic.camera.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Calendar;
import java.util.TimeZone;

import storeserver.StoreServer;

/**
 * The recommendation service posts a notification for a free store item, its tap opens
 * RecommendActivity and a swipe clears; RecommendActivity's apply dialog opens the camera
 * or the editor with the item.
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendJobTest {
    /**
     * Holds the default zone from before the test, because localHour replaces the JVM-wide
     * default.
     */
    TimeZone zone;

    @Before
    public void setUp() throws Exception {
        zone = TimeZone.getDefault();
        StoreServer.start();
        // apiBaseUrl is static, so every store request in the test goes to the local server until
        // something changes it.
        StoreHttpUtils.apiBaseUrl = StoreServer.baseUrl();
        shadowOf(CameraApp.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        StoreServer.stop();
        // The database singleton is closed and nulled so the next test opens a fresh one.
        if (ResourceDatabase.instance != null) {
            ResourceDatabase.instance.close();
            ResourceDatabase.instance = null;
        }
    }

    /** The phone's clock shows this hour now: a time zone is the test's input. */
    static void localHour(int hour) {
        // The current UTC hour is the base that the wanted local hour is measured from.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Wraps the difference into -12..11. Example: hour 9 at UTC hour 22 gives floorMod(9 - 22
        // + 12, 24) - 12 = 11, so GMT+11 shows 22 + 11 = 33, which is 9.
        int offset = Math.floorMod(hour - utcHour + 12, 24) - 12;
        // %+d always writes a sign, e.g. "GMT+11" or "GMT-3", which TimeZone parses as a fixed
        // offset.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset)));
    }

    static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) CameraApp.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** The alarm starts the service; it is done when it is no longer notifying. */
    static void alarm() throws Exception {
        RecommendAlarmService service = Robolectric.buildService(RecommendAlarmService.class, new Intent())
                .create().startCommand(0, 1).get();
        // Polls for up to 15 s of wall clock in 50 ms steps. It returns early once isNotifying
        // clears and does not itself fail on timeout, so later assertions catch a stuck service.
        long end = System.currentTimeMillis() + 15000;
        while (service.isNotifying && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
    }

    @Test
    public void postsAFreeStoreItemItsTapOpensTheItemAndASwipeClears() throws Exception {
        // One hour before FIRST_HOUR lies outside the allowed window.
        localHour(RecommendPrefs.FIRST_HOUR - 1);
        // at night the service asks for nothing
        assertFalse(Robolectric.buildService(RecommendAlarmService.class, new Intent()).create()
                .startCommand(0, 1).get().isNotifying);

        // One hour after FIRST_HOUR lies inside the window, so the service posts a notification.
        localHour(RecommendPrefs.FIRST_HOUR + 1);
        alarm();
        assertEquals(1, notifications().getAllNotifications().size());
        Notification notification = notifications().getAllNotifications().get(0);
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(RecommendActivity.class.getName(), tap.getComponent().getClassName());
        // The tap intent carries the whole bean serialised under INTENT_EXTRA_BEAN.
        DbStoreBean bean = (DbStoreBean) tap.getSerializableExtra(RecommendAlarmService.INTENT_EXTRA_BEAN);
        assertFalse(bean.isNeedPay());
        // Posting records the item's package name in the shown records.
        assertTrue(RecommendPrefs.getShownRecords().contains(bean.getPackageName()));
        RecommendActivity screen = Robolectric.buildActivity(RecommendActivity.class, tap).setup().get();
        // The screen shows the name of the bean it was opened with.
        assertEquals(bean.getName(), ((TextView) screen.findViewById(R.id.recommend_name)).getText().toString());

        // Sending the delete intent stands in for a swipe. After the main looper idles, the shown
        // records read as an empty string.
        notification.deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", RecommendPrefs.getShownRecords());
    }

    /** RecommendActivity as the notification opens it, for an installed filter. */
    static RecommendActivity recommended() {
        // An installed filter bean, "Rainbow", with package com.filter.plugins.rainbow.
        DbStoreBean bean = new DbStoreBean("Rainbow", "com.filter.plugins.rainbow");
        bean.setInstall(true);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(CameraApp.getApplication(), "recommend");
        // attachIntents sets the same content intent the service uses, so the screen opens as from
        // a real tap without running the service.
        RecommendAlarmService.attachIntents(CameraApp.getApplication(), builder, bean);
        Intent tap = shadowOf(builder.build().contentIntent).getSavedIntent();
        RecommendActivity screen = Robolectric.buildActivity(RecommendActivity.class, tap).setup().get();
        // Clicking the use view shows the apply dialog; the helper asserts that it is showing
        // before returning.
        screen.useView.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        return screen;
    }

    @Test
    public void theApplyDialogOpensTheCameraOrTheEditorWithTheItem() throws Exception {
        RecommendActivity screen = recommended();
        // cancelled: nothing opens and the screen stays
        screen.applyDialog.cancel();
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());
        // The dialog is reopened on the same screen before the camera choice is clicked.
        screen.useView.performClick();
        screen.applyDialog.cameraFilterView.performClick();
        assertTrue(screen.isFinishing());
        Intent camera = shadowOf(screen).getNextStartedActivity();
        // Building HomeActivity from the camera intent shows that its cameraType and the control
        // fragment's sourceType and pendingApplyData receive the intent's values.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, camera).create().get();
        assertEquals(102, home.cameraType);
        assertEquals(102, home.controlFragment.sourceType);
        assertEquals("com.filter.plugins.rainbow", home.controlFragment.pendingApplyData);

        // A fresh screen is opened for the editor path, since the camera path finished the
        // previous one.
        screen = recommended();
        screen.applyDialog.editFilterView.performClick();
        Intent edit = shadowOf(screen).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(6, edit.getIntExtra("type_album_or_edit", -1));
        // The editor intent names the resource by package and by type through IntentExtras.
        assertEquals("com.filter.plugins.rainbow", IntentExtras.getResPackageName(edit));
        assertEquals(ResourceType.FILTER, IntentExtras.getResType(edit));
    }
}
