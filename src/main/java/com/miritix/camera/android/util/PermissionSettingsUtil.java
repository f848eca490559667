/*
 * Opens the system's application-details settings screen for the calling app, identified by a
 * package URI built from the activity's own package name.
 */
package com.miritix.camera.android.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class PermissionSettingsUtil {
    /** Opens the system page of this app's details, where its permissions are granted. */
    public static void openPermissionSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
