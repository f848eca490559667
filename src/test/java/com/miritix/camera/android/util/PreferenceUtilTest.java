/*
 * Round-trips a few keys across PreferenceUtil, PrefsUtil and PreferenceManager's default shared
 * preferences, using Robolectric's application context.
 */
package com.miritix.camera.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import com.miritix.camera.android.shoot.utils.PrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The first-run flag and the other app settings live in one store, whichever helper writes them. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceUtilTest {

    @Test
    public void firstRunUntilStoredAndOneStoreForEveryWriter() {
        Context context = RuntimeEnvironment.getApplication();
        // An unstored key returns the given default, true, and that is how the first run is
        // recognised.
        assertTrue(PreferenceUtil.getBoolean("first_in_app", true));
        PreferenceUtil.putBoolean("first_in_app", false);
        assertFalse(PreferenceUtil.getBoolean("first_in_app", true));

        // The key is spelled frist_subs_show as stored, and a read under any other spelling would
        // return the default.
        PreferenceUtil.putBoolean(context, "frist_subs_show", false);
        assertFalse(PrefsUtil.getBoolean("frist_subs_show", true));
        PreferenceUtil.putLong("basics_key_sync_time", 42L);
        // Reading through getDefaultSharedPreferences shows that putLong writes to the default
        // preferences file.
        assertEquals(42L, PreferenceManager.getDefaultSharedPreferences(context).getLong("basics_key_sync_time", 0));
    }
}
