/*
 * Records an activity's hashCode at construction as the owner id, so
 * ResourceDownloader.removeListenersOf can drop its listeners.
 */
package com.miritix.camera.android.download;

import android.app.Activity;

public abstract class ActivityDownloadListener implements DownloadListener {

    public int activityHash;

    public ActivityDownloadListener(Activity activity) {
        activityHash = activity.hashCode();
    }

    @Override
    public int getOwnerId() {
        return activityHash;
    }
}
