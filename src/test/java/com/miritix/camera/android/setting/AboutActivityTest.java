/*
 * Tests AboutActivity, opened against a local StoreServer before each test. waitUntil pumps the
 * main looper between short sleeps so that background results land. The first test checks the
 * version label and the asynchronously filled user name, then that each row click starts the
 * expected intent or shows the update toast. The second checks that the test-switch dialog appears
 * only on the seventh tap on the count view.
 */
package com.miritix.camera.android.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.miritix.camera.android.store.util.StoreHttpUtils;
import com.miritix.camera.android.subscribe.ui.SubscribeActivity;
import com.sq.magic.camera.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import storeserver.StoreServer;

/** The settings/about screen. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    private AboutActivity about;

    @Before
    public void open() throws Exception {
        StoreServer.start();
        StoreHttpUtils.apiBaseUrl = StoreServer.baseUrl();
        // setup runs create, start and resume, so the views are filled before each test.
        about = Robolectric.buildActivity(AboutActivity.class).setup().get();
    }

    private void waitUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // Runs up to 300 rounds of idle plus a 10 ms sleep, about 3 s. The final call asserts, so
        // a condition never met fails the test.
        for (int i = 0; i < 300 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    @Test
    public void showsVersionAndVisitorAndOpensItsRows() throws Exception {
        assertEquals("v1.0", about.versionNameView.getText().toString());
        // The user name is filled in asynchronously, so the test waits for non-empty text.
        waitUntil(() -> about.userNameView.getText().length() > 0);

        about.findViewById(R.id.about_sub_entrance).performClick();
        Intent subscribe = shadowOf(about).getNextStartedActivity();
        assertEquals(SubscribeActivity.class.getName(), subscribe.getComponent().getClassName());
        assertEquals(18, subscribe.getIntExtra(SubscribeActivity.EXTRA_FROM, -1));

        about.findViewById(R.id.setting_policy).performClick();
        // The policy row starts a VIEW intent; its target is not checked.
        assertEquals(Intent.ACTION_VIEW, shadowOf(about).getNextStartedActivity().getAction());

        about.findViewById(R.id.setting_check_update).performClick();
        // Waits for the toast text that the update check shows when no newer version is found.
        waitUntil(() -> "已经是最新版本！".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void sevenQuickTapsOnTheCountOpenTheTestSwitches() throws Exception {
        // Six taps, 360 ms of real time apart, must not yet show the dialog.
        for (int i = 0; i < 6; i++) {
            about.findViewById(R.id.tv_count).performClick();
            Thread.sleep(360);
        }
        // No dialog may have been shown at all, so a null latest dialog also passes.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        about.findViewById(R.id.tv_count).performClick();
        // The seventh tap opens the dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
