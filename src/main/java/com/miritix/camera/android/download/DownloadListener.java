/*
 * Callback contract ResourceDownloader uses: an owner id for bulk removal, plus per-task progress
 * percent, error and completion.
 */
package com.miritix.camera.android.download;

import com.liulishuo.filedownloader.BaseDownloadTask;

public interface DownloadListener {
    /*用于获取绑定当前下载的owner activity的hash值*/
    int getOwnerId();

    void onProgress(BaseDownloadTask task, int progress);

    void onError(BaseDownloadTask task, Throwable e);

    void onCompleted(BaseDownloadTask task);
}
