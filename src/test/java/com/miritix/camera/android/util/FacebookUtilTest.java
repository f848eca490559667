/*
 * Checks FacebookUtil.isUnlockExpired, which reads its argument as a time in milliseconds written
 * as a string.
 */
package com.miritix.camera.android.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A watched video unlocks a resource for its set time, and no longer. */
public class FacebookUtilTest {

    @Test
    public void unlockLastsItsSetTimeThenExpires() {
        long now = System.currentTimeMillis();
        // A time timeOffset ahead of now is unexpired, and one a second before now is expired.
        assertFalse(FacebookUtil.isUnlockExpired(String.valueOf(now + FacebookUtil.timeOffset)));
        assertTrue(FacebookUtil.isUnlockExpired(String.valueOf(now - 1000)));
    }

    @Test
    public void noOrUnreadableUnlockTimeMeansLocked() {
        // Missing, empty and non-numeric values all count as expired instead of throwing.
        assertTrue(FacebookUtil.isUnlockExpired(null));
        assertTrue(FacebookUtil.isUnlockExpired(""));
        assertTrue(FacebookUtil.isUnlockExpired("not a time"));
    }
}
