/*
 * All the resets in onCreate run before super.onCreate, so CameraApp's own setup always sees
 * mounted storage, an empty app folder tree, no database or downloader singleton, an empty
 * activity stack, a zero tap guard and a GLES 2.0 device configuration. A reflection failure while
 * clearing the activity stack stops the test run with IllegalStateException instead of leaving
 * earlier activities in place.
 */
package com.miritix.camera.android.application;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Environment;

import com.miritix.camera.android.base.ActivityStack;
import com.miritix.camera.android.contant.AppConstants;
import com.miritix.camera.android.database.ResourceDatabase;
import com.miritix.camera.android.download.ResourceDownloader;
import com.miritix.camera.android.util.FileUtils;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

/**
 * The app's Application on a device like the phones it is made for: external storage mounted
 * (in Robolectric's temporary storage, not this machine's /sdcard) and OpenGL ES 2.0, which the
 * manifest requires. Each test starts on a fresh device in a fresh process: the app's folders,
 * which its classes keep in static paths from the first test on, are emptied, and the app's
 * process-wide singletons start anew; no tap is remembered (the tap guard keeps the last one
 * statically, timed by a clock that starts again with each test).
 */
public class TestCameraApp extends CameraApp {
    @Override
    public void onCreate() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Deletes the parent of cameraRootPath, so every folder the app made beside the camera
        // root goes too, not only the root itself.
        FileUtils.deleteFile(new File(AppConstants.cameraRootPath).getParentFile());
        // The old database is closed before its reference is dropped, so its connection is not
        // left open into the next test.
        if (ResourceDatabase.instance != null) {
            ResourceDatabase.instance.close();
            ResourceDatabase.instance = null;
        }
        ResourceDownloader.instance = null;
        try {
            // The stack's list is reached through its declared field, made accessible, and emptied
            // in place on the same singleton instance.
            Field activities = ActivityStack.class.getDeclaredField("activities");
            activities.setAccessible(true);
            ((List<?>) activities.get(ActivityStack.getInstance())).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Sets ClickUtil's static lastViewId to 0, so the first tap of a test is never compared
        // with a view tapped in an earlier test.
        org.robolectric.util.ReflectionHelpers.setStaticField(com.miritix.camera.android.util.ClickUtil.class, "lastViewId", 0);
        ConfigurationInfo gles2 = new ConfigurationInfo();
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
        // Runs last, so the real setup reads the mounted storage and the GLES configuration set
        // above.
        super.onCreate();
    }
}
