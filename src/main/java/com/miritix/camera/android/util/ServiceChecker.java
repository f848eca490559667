/*
 * Checks whether a service with the given fully qualified class name appears among the running
 * services that the activity manager reports.
 */
package com.miritix.camera.android.util;

import android.app.ActivityManager;
import android.content.Context;

public class ServiceChecker {
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        // Integer.MAX_VALUE removes the cap on how many entries are returned.
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (className.equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
