/*
 * Checks ActivityUtil.interceptExit's double-back rule on one activity. The first call is
 * intercepted (true) and the second lets the exit through (false). The third is intercepted again,
 * so the count restarts after an exit.
 */
package com.miritix.camera.android.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityUtilTest {

    @Test
    public void secondBackPressLeavesAndThenTheCountStartsAgain() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(ActivityUtil.interceptExit(activity));
        assertFalse(ActivityUtil.interceptExit(activity));
        assertTrue(ActivityUtil.interceptExit(activity));
    }
}
