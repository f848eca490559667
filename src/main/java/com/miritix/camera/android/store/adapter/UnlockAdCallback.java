/*
 * Runs when the ad shown for a locked resource that is already installed is dismissed. On a true
 * result it sets a new unlock time on the bean, writes it to the database for installed entries,
 * broadcasts that the video was watched, and hides the row's video mask.
 */
package com.miritix.camera.android.store.adapter;

import android.view.View;

import com.miritix.camera.android.ad.util.AdDismissCallback;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.database.ResourceDatabase;
import com.miritix.camera.android.store.ResourceBroadcasts;
import com.miritix.camera.android.util.FacebookUtil;

/**
 * 已安装资源看完广告后的回调
 */
public class UnlockAdCallback implements AdDismissCallback {
    private final ItemClickListener clickListener;

    public UnlockAdCallback(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onResult(boolean result) {
        if (result) {
            // The current time plus FacebookUtil.timeOffset gives the end time; the same decimal
            // string goes to the bean and to the database, so later isUnlockExpired checks read
            // the same value from either.
            long endTime = System.currentTimeMillis() + FacebookUtil.timeOffset;
            clickListener.bean.setWatchVideoTime(endTime + "");
            // Only installed beans have the time written through the filter DAO, keyed by package
            // name.
            if (clickListener.bean.isInstall()) {
                ResourceDatabase.getInstance(CameraApp.getApplication()).filterDao().updateWatchVideoTime(endTime + "", clickListener.bean.getPackageName());
            }
            ResourceBroadcasts.sendWatchVideoFinish(CameraApp.getApplication(), clickListener.bean.getPackageName());
            // Hiding the mask at once updates the row without waiting for a rebind.
            FilterDetailAdapter.StoreItemViewHolder.getVideoMask(clickListener.item).setVisibility(View.GONE);
        }
    }
}
