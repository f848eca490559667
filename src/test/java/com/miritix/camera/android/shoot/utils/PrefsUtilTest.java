/*
 * Checks that PrefsUtil's overloads with and without a Context read and write one store. Defaults
 * come back before anything is written, values written through one overload are read back through
 * another, and a later boolean write replaces an earlier one.
 */
package com.miritix.camera.android.shoot.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefsUtilTest {

    /**
     * The camera settings are written through one overload and read back through another, with
     * the keys and calls the camera page uses: every overload must share one file.
     */
    @Test
    public void cameraSettingsPersistAcrossOverloads() {
        Context context = RuntimeEnvironment.getApplication();
        // Robolectric gives each test a fresh application, so these keys start unset and each read
        // returns the default it was given, 0 and 3 here; the boolean read without a default gives
        // false.
        assertEquals(0, PrefsUtil.getInt(context, "camera_preview_type", 0));
        assertEquals(3, PrefsUtil.getInt(context, "beauty_face_skin", 3));
        assertFalse(PrefsUtil.getBoolean(context, "preview_light"));

        // The Context-less writes are read back below through the Context overloads, and
        // take_photo_touch and beauty_face_skin go the other way, so every pairing must reach the
        // same store.
        PrefsUtil.putInt("camera_preview_type", 2);
        PrefsUtil.putInt("take_photo_delayed", 6);
        PrefsUtil.putBoolean(context, "preview_grid_line", true);
        PrefsUtil.putBoolean(context, "take_photo_touch", true);
        PrefsUtil.putValue(context, "preview_light", Boolean.TRUE);
        PrefsUtil.putInt(context, "beauty_face_skin", 5);
        PrefsUtil.putInt(context, "preview_margin_top", 147);

        assertEquals(2, PrefsUtil.getInt(context, "camera_preview_type", 0));
        assertEquals(6, PrefsUtil.getInt(context, "take_photo_delayed", 0));
        assertTrue(PrefsUtil.getBoolean(context, "preview_grid_line"));
        assertTrue(PrefsUtil.getBoolean("take_photo_touch", false));
        assertTrue(PrefsUtil.getBoolean(context, "preview_light"));
        assertEquals(5, PrefsUtil.getInt("beauty_face_skin", 3));
        assertEquals(147, PrefsUtil.getInt(context, "preview_margin_top"));

        // Writing FALSE over TRUE checks that putValue overwrites a stored value rather than
        // keeping the first one.
        PrefsUtil.putValue(context, "preview_light", Boolean.FALSE);
        assertFalse(PrefsUtil.getBoolean(context, "preview_light"));
    }
}
