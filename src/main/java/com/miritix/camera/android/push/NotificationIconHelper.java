/*
 * Returns the silhouette icon from API 21 on, where small icons render from alpha only, and the
 * launcher icon otherwise.
 */
package com.miritix.camera.android.push;

import android.os.Build;

import com.sq.magic.camera.R;

public class NotificationIconHelper {
    public static int getNotificationIconRes() {
        return Build.VERSION.SDK_INT >= 21 ? R.mipmap.icon_silhouette : R.mipmap.ic_launcher;
    }
}
