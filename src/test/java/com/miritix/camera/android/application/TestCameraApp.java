package com.miritix.camera.android.application;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Environment;

import com.miritix.camera.android.contant.AppConstants;
import com.miritix.camera.android.util.FileUtils;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/**
 * The app's Application on a device like the phones it is made for: external storage mounted
 * (in Robolectric's temporary storage, not this machine's /sdcard) and OpenGL ES 2.0, which the
 * manifest requires. Each test starts on a fresh device: the app's folders, which its classes
 * keep in static paths from the first test on, are emptied; no activity of an earlier test is on
 * the app's activity stack, and no tap is remembered (the tap guard keeps the last one
 * statically, timed by a clock that starts again with each test).
 */
public class TestCameraApp extends CameraApp {
    @Override
    public void onCreate() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FileUtils.deleteFile(new File(AppConstants.cameraRootPath).getParentFile());
        ((java.util.List<?>) org.robolectric.util.ReflectionHelpers.getField(
                com.miritix.camera.android.base.ActivityStack.getInstance(), "activities")).clear();
        org.robolectric.util.ReflectionHelpers.setStaticField(com.miritix.camera.android.util.ClickUtil.class, "lastViewId", 0);
        ConfigurationInfo gles2 = new ConfigurationInfo();
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
        super.onCreate();
    }
}
