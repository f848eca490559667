/*
 * Checks ClickUtil.isFastClick's debounce per view id, with no Android runtime.
 */
package com.miritix.camera.android.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ClickUtilTest {

    @Test
    public void repeatedTapOnSameViewIsDroppedButOtherViewIsNot() throws InterruptedException {
        // Sleeping past MIN_INTERVAL first keeps an earlier click in the same JVM from counting as
        // recent.
        Thread.sleep(ClickUtil.MIN_INTERVAL + 50);
        assertFalse(ClickUtil.isFastClick(1));
        assertTrue(ClickUtil.isFastClick(1));
        // Another id right after id 1 is not fast.
        assertFalse(ClickUtil.isFastClick(2));
        Thread.sleep(ClickUtil.MIN_INTERVAL + 50);
        assertFalse(ClickUtil.isFastClick(2));
    }
}
