/*
 * Checks that the Application Robolectric starts from the manifest registers itself as
 * CameraApp.getApplication(), creates the "push" and "recommend" notification channels, sets up
 * FileDownloader and records the screen size in ScreenUtil's static fields.
 */
package com.miritix.camera.android.application;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;

import com.liulishuo.filedownloader.FileDownloader;
import com.miritix.camera.android.util.ScreenUtil;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CameraAppTest {

    @Test
    public void manifestApplicationStartsAndSetsUp() {
        CameraApp app = (CameraApp) RuntimeEnvironment.getApplication();
        assertSame(app, CameraApp.getApplication());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(manager.getNotificationChannel("push"));
        assertNotNull(manager.getNotificationChannel("recommend"));
        assertNotNull(FileDownloader.getImpl());
        // Only the width is pinned to the display metrics; the height is checked only for being
        // positive.
        assertEquals(app.getResources().getDisplayMetrics().widthPixels, ScreenUtil.screenWidth);
        assertTrue(ScreenUtil.screenHeight > 0);
    }
}
