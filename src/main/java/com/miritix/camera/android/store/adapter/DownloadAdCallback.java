/*
 * Runs when the ad shown for a locked resource that is not yet installed is dismissed. On a true
 * result it records an unlock time on the bean, shows the clicked row at 0%, starts the store
 * download, and broadcasts that the video was watched.
 */
package com.miritix.camera.android.store.adapter;

import com.miritix.camera.android.ad.util.AdDismissCallback;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.download.ResourceDownloader;
import com.miritix.camera.android.store.ResourceBroadcasts;
import com.miritix.camera.android.util.FacebookUtil;

/**
 * 未安装资源看完广告后的回调，开始下载
 */
public class DownloadAdCallback implements AdDismissCallback {
    private final ItemClickListener clickListener;

    public DownloadAdCallback(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onResult(boolean result) {
        // A false result leaves the bean and the row untouched.
        if (result) {
            // endTime is the current time plus FacebookUtil.timeOffset. It is saved on the bean as
            // a decimal string, which FacebookUtil.isUnlockExpired later reads through
            // getWatchVideoTime.
            long endTime = System.currentTimeMillis() + FacebookUtil.timeOffset;
            clickListener.bean.setWatchVideoTime(endTime + "");
            FilterDetailAdapter.updateButtonStateFor(clickListener.adapter, 0, clickListener.item, clickListener.bean);
            ResourceDownloader.getInstance().startStoreDownload(clickListener.bean, null);
            ResourceBroadcasts.sendWatchVideoFinish(CameraApp.getApplication(), clickListener.bean.getPackageName());
        }
    }
}
