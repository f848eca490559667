package com.miritix.camera.android.application;

import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;

/**
 * The app's Application on a device whose external storage is mounted, as a phone's is: the
 * app's folders then lie in Robolectric's temporary storage, not in this machine's /sdcard.
 */
public class TestCameraApp extends CameraApp {
    @Override
    public void onCreate() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        super.onCreate();
    }
}
