/*
 * Reads the app's own version name from the package manager and returns an empty string when its
 * own package cannot be found.
 */
package com.miritix.camera.android.version;

import android.content.pm.PackageManager;

import com.miritix.camera.android.application.CameraApp;

/**
 * The installed app's version, as the package manager reports it.
 */
public class VersionInfo {
    public static String getVersionName() {
        CameraApp app = CameraApp.getApplication();
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
