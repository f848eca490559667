package com.miritix.camera.android.download;

import com.liulishuo.filedownloader.a_2;

public interface DownloadListener {
    /*用于获取绑定当前下载的owner activity的hash值*/
    int getOwnerId();

    /**
     * progress is the rounded percentage of bytes received over total bytes.
     */
    void onProgress(a_2 task, int progress);

    void onError(a_2 task, Throwable e);

    void onCompleted(a_2 task);
}
