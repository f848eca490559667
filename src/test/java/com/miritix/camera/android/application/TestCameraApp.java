package com.miritix.camera.android.application;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;

/**
 * The app's Application on a device like the phones it is made for: external storage mounted
 * (in Robolectric's temporary storage, not this machine's /sdcard) and OpenGL ES 2.0, which the
 * manifest requires.
 */
public class TestCameraApp extends CameraApp {
    @Override
    public void onCreate() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ConfigurationInfo gles2 = new ConfigurationInfo();
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
        super.onCreate();
    }
}
