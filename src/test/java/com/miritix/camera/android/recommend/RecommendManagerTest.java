/*
 * Checks that application start has already scheduled an alarm for RecommendManager.SERVICE_CLASS.
 * It also checks that after RecommendManager.refresh, RecommendPrefs reports that the show
 * interval has not yet passed.
 */
package com.miritix.camera.android.recommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** The app's start schedules the recommendation service; a shown one restarts the wait. */
@RunWith(RobolectricTestRunner.class)
public class RecommendManagerTest {

    @Test
    public void appStartSchedulesTheServiceAndAShownOneRestartsTheInterval() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The test schedules nothing itself, so this alarm comes from the application created
        // before the test runs.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        // The alarm's PendingIntent wraps an intent naming the service class.
        assertEquals(RecommendManager.SERVICE_CLASS,
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        RecommendManager.getInstance().refresh();
        // Asked at the current time, right after refresh, so refresh must have reset the last
        // shown time to about now.
        assertFalse(RecommendPrefs.isIntervalPassed(System.currentTimeMillis()));
    }
}
