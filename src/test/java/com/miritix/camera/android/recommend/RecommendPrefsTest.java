/*
 * Tests the two gates in RecommendPrefs: the full interval since the last shown time, and the
 * allowed hours of the day.
 */
package com.miritix.camera.android.recommend;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** When a recommendation may be shown. */
@RunWith(RobolectricTestRunner.class)
public class RecommendPrefsTest {

    @Test
    public void waitsAFullIntervalAfterTheLastOne() {
        long now = System.currentTimeMillis();
        // With no shown time stored yet, the interval counts as passed.
        assertTrue(RecommendPrefs.isIntervalPassed(now));
        RecommendPrefs.setLastShownTime(now);
        // One millisecond short of SHOW_INTERVAL fails and exactly SHOW_INTERVAL passes, so the
        // bound is inclusive.
        assertFalse(RecommendPrefs.isIntervalPassed(now + RecommendPrefs.SHOW_INTERVAL - 1));
        assertTrue(RecommendPrefs.isIntervalPassed(now + RecommendPrefs.SHOW_INTERVAL));
    }

    @Test
    public void neverAtNight() {
        // The window is FIRST_HOUR inclusive to END_HOUR exclusive.
        assertFalse(RecommendPrefs.isHourAllowed(RecommendPrefs.FIRST_HOUR - 1));
        assertTrue(RecommendPrefs.isHourAllowed(RecommendPrefs.FIRST_HOUR));
        assertTrue(RecommendPrefs.isHourAllowed(RecommendPrefs.END_HOUR - 1));
        assertFalse(RecommendPrefs.isHourAllowed(RecommendPrefs.END_HOUR));
    }
}
