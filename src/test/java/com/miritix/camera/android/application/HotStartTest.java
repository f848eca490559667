/*
 * Checks the hot-start rule by moving one plain activity to the background and back, then reading
 * which screen the app starts on the return. returnAfter backdates the app's backgroundSince field
 * rather than waiting in real time. It returns the next started intent, or null when the return
 * started nothing. The first test also runs the ad screen it got, marked as launched from history
 * with a jump on finish, and expects it to start home and finish.
 */
package com.miritix.camera.android.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.miritix.camera.android.main.HomeActivity;
import com.miritix.camera.android.main.hot.AdActivity;
import com.miritix.camera.android.update.AdConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Back from the background after the configured time, the ad screen shows. */
@RunWith(RobolectricTestRunner.class)
public class HotStartTest {

    private Intent returnAfter(long backgroundMillis) {
        CameraApp app = (CameraApp) RuntimeEnvironment.getApplication();
        // setup() takes the activity to resumed, so the pause and stop that follow are a real trip
        // to the background.
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        screen.pause().stop();
        // Set after the stop, so the resume reads exactly backgroundMillis of absence, whatever
        // the stop itself recorded.
        app.backgroundSince = System.currentTimeMillis() - backgroundMillis;
        // Drops any starts recorded before the return, so the intent read afterwards can only come
        // from restart and resume.
        shadowOf(app).clearNextStartedActivities();
        screen.restart().resume();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void returnAfterTheHotStartTimeOpensTheAdScreen() {
        // getHotStartTime is in seconds, so it is scaled to milliseconds and a second is added; a
        // time of 30 gives a 31000 ms absence.
        Intent next = returnAfter(AdConfigManager.getHotStartTime() * 1000L + 1000);
        assertEquals(CameraApp.HOT_START_ACTIVITY, next.getComponent().getClassName());

        // started from the history entry to go on there when done, it opens home and closes
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        next.putExtra(AdActivity.EXTRA_LAUNCH_SOURCE, AdActivity.VALUE_HISTORY).putExtra(AdActivity.EXTRA_JUMP_ON_FINISH, true);
        AdActivity ad = Robolectric.buildActivity(AdActivity.class, next).setup().get();
        assertEquals(HomeActivity.class.getName(), shadowOf(ad).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ad.isFinishing());
    }

    @Test
    public void quickReturnOpensNothing() {
        // Five seconds short of the threshold: a time of 30 gives 25000 ms, and no screen may
        // start.
        assertNull(returnAfter(AdConfigManager.getHotStartTime() * 1000L - 5000));
    }
}
