/*
 * Starts resource downloads with FileDownloader and passes each task's events on to
 * DownloadListener objects. Every typed start method funnels into startDownload, which builds the
 * save path from resource type and file name, derives the task id from URL and path, and keeps the
 * task in taskMap and its listeners in listenerMap under that id. The one FileDownloadListener
 * given to each new task reads listenerMap on every callback and, on completion, saves the
 * attached bean according to its type. The query methods rebuild the same id from type, URL and
 * file name, so callers must pass the values the download was started with.
 */
package com.miritix.camera.android.download;

import android.app.Activity;
import android.text.TextUtils;
import android.util.SparseArray;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.analytics.EventTracker;
import com.miritix.camera.android.database.AssetResourceManager;
import com.miritix.camera.android.database.ResourceDatabase;
import com.miritix.camera.android.database.arsticker.ArStickerBean;
import com.miritix.camera.android.database.filter.FilterBean;
import com.miritix.camera.android.database.livefilter.LiveFilterBean;
import com.miritix.camera.android.database.sticker.StickerEntity;
import com.miritix.camera.android.database.store.DbStoreBean;
import com.miritix.camera.android.database.text.TextTemplet;
import com.miritix.camera.android.database.text.TextTypeface;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.store.ResourceBroadcasts;
import com.miritix.camera.android.store.util.StoreResourceHelper;
import com.miritix.camera.android.store.util.StoreUtil;
import com.miritix.camera.android.util.AsyncTask;
import com.miritix.camera.android.util.FacebookUtil;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadList;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 资源下载类
 */
public class ResourceDownloader {

    /**
     * Filled on the first getInstance call; taskMap and listenerMap below are keyed by the same
     * task id, the one FileDownloadUtils.generateId builds from download URL and save path.
     */
    public static ResourceDownloader instance;
    /*任务集合*/
    public SparseArray<BaseDownloadTask> taskMap = new SparseArray<>();
    /*任务监听集合*/
    public SparseArray<List<DownloadListener>> listenerMap = new SparseArray<>();

    public ResourceDownloader() {

    }





    /**
     * Creates the instance on first use and returns that one afterwards, so callers going through
     * here share one taskMap and one listenerMap.
     */
    public static ResourceDownloader getInstance() {
        if (instance == null) {
            instance = new ResourceDownloader();
        }
        return instance;

    }

    /**
     * Live filters carry their own resource type, which picks the save folder in getZipPath; the
     * bean becomes the task tag, so completion marks it downloaded in the live filter table.
     */
    public int startLiveFilterDownload(LiveFilterBean liveFilterBean, DownloadListener listener) {
        int taskId = startDownload(liveFilterBean, liveFilterBean.getResType(), liveFilterBean.getDownloadUrl(), liveFilterBean.getPackageName(), listener);
        return taskId;
    }
    /**
     * 下载字体
     *
     * @param typeface 下载字体的bean
     * @param listener 下载的监听器
     * @return 下载任务的id
     */
    public int startTextDownload(TextTypeface typeface, DownloadListener listener) {
        // The typeface bean becomes the tag; after completion its file is imported in a Runnable
        // handed to AsyncTask.execute, and the bean is updated only when that import returns a
        // non-empty path.
        int taskId = startDownload(typeface, typeface.getResType(), typeface.getDownloadUrl(), typeface.getPackageName(), listener);
        return taskId;
    }

    /**
     * 下载文字模板
     *
     * @param textTemplet 文字模版bean
     * @param listener    下载的监听器
     * @return 下载任务的id
     */
    public int startTextDownload(TextTemplet textTemplet, DownloadListener listener) {
        // Same route as the typeface overload; after completion the template is imported with
        // AssetResourceManager.importTextTemplet, and the imported path, not the downloaded file,
        // becomes its zip path.
        int taskId = startDownload(textTemplet, textTemplet.getResType(), textTemplet.getDownloadUrl(), textTemplet.getPackageName(), listener);
        return taskId;
    }

    /**
     * 下载云端资源
     *
     * @param bean     云端资源bean
     * @param listener 下载监听器
     * @return 下载任务的id
     */
    public int startStoreDownload(DbStoreBean bean, DownloadListener listener) {
        // The type comes from the package name rather than from the bean and drives both the click
        // event below and the save folder; a type other than the three checked sends no event but
        // still downloads.
        com.miritix.camera.android.edit.base.ResourceType type = StoreUtil.getResourceType(bean.getPackageName());
        if (type == com.miritix.camera.android.edit.base.ResourceType.AR_STICKER) {
            EventTracker.trackEventLabel(CameraApp.getApplication(), "ARStickerDownloadCli", bean.getPackageName());
        } else if (type == com.miritix.camera.android.edit.base.ResourceType.NORMAL_STICKER) {
            EventTracker.trackEventLabel(CameraApp.getApplication(), "StickerDownloadCli", bean.getPackageName());
        } else if (type == com.miritix.camera.android.edit.base.ResourceType.FILTER) {
            EventTracker.trackEventLabel(CameraApp.getApplication(), "ShopFilterDownloadCli", bean.getPackageName());
        }
        // The store bean's URL comes from getDownloadFileUrl; the completion handler later derives
        // the same type again to decide which local table gets a new row.
        int taskId = startDownload(bean, type, bean.getDownloadFileUrl(), bean.getPackageName(), listener);
        return taskId;
    }

    /**
     * @param attachedTag 待绑定的数据
     * @param resType     资源类型
     * @param downloadUrl 下载路径
     * @param fileName    文件名
     * @param listener    下载的监听器
     * @return 下载任务的id
     */
    public int startDownload(Object attachedTag, ResourceType resType, String downloadUrl, final String fileName, DownloadListener listener) {

        // Save path and URL together fix the task id, so two calls with the same URL, type and
        // file name share one task and one listener list.
        final String savePath = getZipPath(resType, fileName);
        int taskId = FileDownloadUtils.generateId(downloadUrl, savePath);
        // Nothing here removes entries from taskMap, so a repeat request for a finished file takes
        // the else branch and reuses that task instead of creating a second one.
        if (taskMap.get(taskId) == null) {

            /*无的话 创建新的下载任务*/
            BaseDownloadTask task = FileDownloader.getImpl().create(downloadUrl)
                    .setPath(savePath)
                    .setListener(new FileDownloadListener() {
                        @Override
                        public void error(BaseDownloadTask task, Throwable e) {
                            // Listeners are looked up at call time by task id, so ones added after
                            // the task started, or removed since, are honoured.
                            List<DownloadListener> listeners = listenerMap.get(task.getId());
                            if (listeners != null) {
                                for (DownloadListener listener : listeners) {
                                    listener.onError(task, e);
                                }
                            }
                        }

                        @Override
                        public void completed(final BaseDownloadTask task) {
                            // The tag decides what is saved; a null tag or a type not listed
                            // matches no branch, and only the listeners below are told.
                            Object tag = task.getTag();
                            if (tag instanceof FilterBean) {
                                FilterBean data = (FilterBean) tag;
                                // Only locked filters get watchVideoTime, written as a string of
                                // the current time plus FacebookUtil.timeOffset.
                                if (data.isLock()) {
                                    data.setWatchVideoTime(System.currentTimeMillis() + FacebookUtil.timeOffset + "");
                                }
                                data.setZipPath(task.getPath());
                                data.setDownload(true);
                                // The filter row is updated in place and a finish broadcast
                                // carries the package name; the AR sticker and live filter
                                // branches below update the database but send no broadcast.
                                ResourceDatabase.getInstance(CameraApp.getApplication()).filterDao().update(data);
                                ResourceBroadcasts.sendDownloadFinish(CameraApp.getApplication(), data.getPackageName());
                            } else if (tag instanceof StickerEntity) {
                                StickerEntity sticker = (StickerEntity) tag;
                                sticker.setDownloaded(true);
                                if (sticker.isLocked()) {
                                    sticker.setWatchVideoTime(System.currentTimeMillis() + FacebookUtil.timeOffset + "");
                                }
                                sticker.setZipPath(task.getPath());
                                ResourceDatabase.getInstance(CameraApp.getApplication()).stickerDao().update(sticker);

                                ResourceBroadcasts.sendDownloadFinish(CameraApp.getApplication(), sticker.getPackageName());
                            } else if (tag instanceof ArStickerBean) {
                                ArStickerBean arSticker = (ArStickerBean) tag;
                                arSticker.setDownloaded(true);
                                if (arSticker.isLocked()) {
                                    arSticker.setWatchVideoTime(System.currentTimeMillis() + FacebookUtil.timeOffset + "");
                                }
                                // AR stickers keep the downloaded file as a bundle path, matching
                                // the .bundle suffix getZipPath gives them.
                                arSticker.setBundlePath(task.getPath());
                                ResourceDatabase.getInstance(CameraApp.getApplication()).arStickerDao().update(arSticker);
                            } else if (tag instanceof LiveFilterBean) {
                                LiveFilterBean liveFilter = (LiveFilterBean) tag;
                                liveFilter.setZipPath(task.getPath());
                                liveFilter.setDownload(true);
                                // Live filters are saved with updateFilter and get no lock
                                // handling, unlike the other filter and sticker branches.
                                ResourceDatabase.getInstance(CameraApp.getApplication()).liveFilterDao().updateFilter(liveFilter);
                            } else if (tag instanceof DbStoreBean) {
                                /*下载商城资源*/
                                DbStoreBean bean = (DbStoreBean) tag;
                                // The store bean is marked installed and given the path but is not
                                // written here; what gets saved is a new local bean of the
                                // matching type, filled from it by fillResourceInfo and inserted.
                                bean.setInstall(true);
                                bean.setZipPath(task.getPath());
                                com.miritix.camera.android.edit.base.ResourceType type = StoreUtil.getResourceType(bean.getPackageName());
                                if (type == com.miritix.camera.android.edit.base.ResourceType.AR_STICKER) {
                                    ArStickerBean localArSticker = new ArStickerBean();
                                    StoreResourceHelper.fillResourceInfo(bean, localArSticker);
                                    ResourceDatabase.getInstance(CameraApp.getApplication()).arStickerDao().insert(localArSticker);
                                    // Only the AR branch keeps the new local bean on the store
                                    // bean and saves its store types.
                                    bean.setLocalArStickerBean(localArSticker);
                                    StoreResourceHelper.saveStoreTypes(bean.getStoreTypeBeans());
                                    EventTracker.trackEventLabel(CameraApp.getApplication(), "ARStickerDownload", bean.getPackageName());
                                } else if (type == com.miritix.camera.android.edit.base.ResourceType.NORMAL_STICKER) {
                                    StickerEntity localSticker = new StickerEntity();
                                    StoreResourceHelper.fillResourceInfo(bean, localSticker);
                                    ResourceDatabase.getInstance(CameraApp.getApplication()).stickerDao().insert(localSticker);
                                    EventTracker.trackEventLabel(CameraApp.getApplication(), "StickerDownload", bean.getPackageName());
                                } else if (type == com.miritix.camera.android.edit.base.ResourceType.FILTER) {
                                    FilterBean localFilter = new FilterBean();
                                    StoreResourceHelper.fillResourceInfo(bean, localFilter);
                                    ResourceDatabase.getInstance(CameraApp.getApplication()).filterDao().insert(localFilter);
                                    EventTracker.trackEventLabel(CameraApp.getApplication(), "ShopFilterDownload", bean.getPackageName());
                                }
                                // The broadcast goes out for every store download, including a
                                // type none of the three branches handled.
                                ResourceBroadcasts.sendDownloadFinish(CameraApp.getApplication(), bean.getPackageName());
                            } else if (tag instanceof TextTypeface) {
                                final TextTypeface typeface = (TextTypeface) tag;
                                // An empty import result leaves the typeface marked not downloaded
                                // and its row unchanged.
                                AsyncTask.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        String typefacePath = AssetResourceManager.importTypefaceFile(task.getPath());
                                        if (!TextUtils.isEmpty(typefacePath)) {
                                            typeface.setDownload(true);
                                            typeface.setTypefacePath(typefacePath);
                                            ResourceDatabase.getInstance(CameraApp.getApplication()).typefaceDao().updateTypeface(typeface);
                                        }
                                    }
                                });
                            } else if (tag instanceof TextTemplet) {

                                final TextTemplet textTemplet = (TextTemplet) tag;
                                AsyncTask.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The template itself is passed along with the file path;
                                        // only a non-empty result marks it downloaded and is
                                        // stored as its zip path.
                                        String textPath = AssetResourceManager.importTextTemplet(textTemplet, task.getPath());
                                        if (!TextUtils.isEmpty(textPath)) {
                                            textTemplet.setDownload(true);
                                            textTemplet.setZipPath(textPath);
                                            ResourceDatabase.getInstance(CameraApp.getApplication()).textTempletDao().updateTemplet(textTemplet);
                                        }
                                    }
                                });
                            }
                            // Listeners hear onCompleted after the synchronous database work
                            // above, but possibly before the two imports handed to
                            // AsyncTask.execute have finished.
                            List<DownloadListener> listeners = listenerMap.get(task.getId());
                            if (listeners != null) {
                                for (DownloadListener listener : listeners) {
                                    listener.onCompleted(task);
                                }
                            }
                        }

                        // Pending, paused and warn events are not forwarded, so a listener only
                        // ever sees progress, error and completion.
                        @Override
                        public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                        }

                        @Override
                        public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                            List<DownloadListener> listeners = listenerMap.get(task.getId());
                            if (listeners != null) {
                                for (DownloadListener listener : listeners) {
                                    // Percent is bytes so far over total, times 100, rounded; for
                                    // 512 of 2048 bytes that is 0.25 × 100 = 25.
                                    listener.onProgress(task, Math.round(soFarBytes * 1.0f / totalBytes * 100));
                                }
                            }
                        }

                        @Override
                        public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                        }

                        @Override
                        public void warn(BaseDownloadTask task) {

                        }

                    });
            // Without a tag the task still downloads, but completion saves nothing.
            if (attachedTag != null) {
                task.setTag(attachedTag);
            }
            // The entry is keyed by the id start() returns, while later lookups use the generated
            // taskId, so the two must agree for those lookups to find it.
            taskMap.put(task.start(), task);
            if (listener != null) {
                // Registering after start lets addListener replay the task's current status to
                // this listener, so it is not left waiting for the next event.
                addListener(resType, downloadUrl, fileName, listener);
            }

        } else {
            /*任务已存在 满足条件时重新开始下载*/
            if (taskMap.get(taskId).reuse()) {
                // When reuse() is false (the task is still running) the task and its tag are left
                // alone; the listener joins it either way.
                taskMap.get(taskId).start();
                // Re-tagging a restarted task lets the completion handler save the newest bean
                // passed in; the handler attached when the task was created is kept and still
                // dispatches through listenerMap.
                if (attachedTag != null) {
                    taskMap.get(taskId).setTag(attachedTag);
                }
            }
            if (listener != null) {
                addListener(resType, downloadUrl, fileName, listener);
            }

        }
        // Both branches return the generated id, the same value the callbacks use to look up
        // listeners.
        return taskId;
    }

    public boolean isDownloadComplete(String zipUrl, String filename) {
        // The resource type is derived from the file name with StoreUtil.getResourceType, and the
        // status is read for the save path that type yields.
        return FileDownloadStatus.completed == getDownloadStatus(StoreUtil.getResourceType(filename), zipUrl, filename);
    }

    /**
     * @param resType  资源类型
     * @param url      下载路径
     * @param filename 文件名
     * @return 获取文件的下载状态
     */
    public byte getDownloadStatus(ResourceType resType, String url, String filename) {
        // Asks FileDownloader for the status of this URL and save path; taskMap is not consulted.
        return FileDownloader.getImpl().getStatus(url, getZipPath(resType, filename));
    }

    /**
     * @param resType  资源类型
     * @param url      下载路径
     * @param filename 文件名
     * @return 获取文件已下载的进度
     */
    public int getDownloadedBytes(ResourceType resType, String url, String filename) {
        // Looks in FileDownloadList.getImpl() first and falls back to taskMap; returns 0 when neither holds the task.
        int taskId = FileDownloadUtils.generateId(url, getZipPath(resType, filename));
        BaseDownloadTask task = null;
        BaseDownloadTask.IRunningTask s = FileDownloadList.getImpl().get(taskId);
        if (s == null) {
            task = taskMap.get(taskId);
        } else {
            task = s.getOrigin();
        }
        if (null == task) {
            return 0;
        } else {
            return task.getSmallFileSoFarBytes();
        }
    }

    /**
     * @param resType  资源类型
     * @param url      下载路径
     * @param filename 文件名
     * @return 获取文件的总尺寸
     */
    public int getTotalBytes(ResourceType resType, String url, String filename) {

        // Same lookup as getDownloadedBytes, returning the task's total size, or 0 when no task is
        // found.
        int taskId = FileDownloadUtils.generateId(url, getZipPath(resType, filename));
        BaseDownloadTask task = null;
        BaseDownloadTask.IRunningTask s = FileDownloadList.getImpl().get(taskId);
        if (s == null) {
            task = taskMap.get(taskId);
        } else {
            task = s.getOrigin();
        }
        if (null == task) {
            return 0;
        } else {
            return task.getSmallFileTotalBytes();
        }
    }

    public boolean isTaskExisting(ResourceType resType, String url, String filename) {
        int taskId = FileDownloadUtils.generateId(url, getZipPath(resType, filename));
        // Only FileDownloadList.getImpl() is checked, so a task held only in taskMap counts as not existing.
        return FileDownloadList.getImpl().get(taskId) != null;
    }

    public int getDownloadProgress(ResourceType resType, String url, String fileName) {
        int val = getDownloadedBytes(resType, url, fileName);
        int max = getTotalBytes(resType, url, fileName);
        // A zero byte count returns 0 at once; otherwise percent is val over max, times 100,
        // rounded, e.g. 300 of 1200 bytes gives 25.
        if (val == 0) {
            return 0;
        } else {
            return Math.round(val * 1.0f / max * 100);
        }
    }

    /**
     * The folder comes from AssetResourceManager.pathByType for the type; AR stickers get a
     * .bundle suffix and every other type .zip, so file name abc with AR_STICKER becomes the AR
     * folder path followed by abc.bundle.
     */
    public final String getZipPath(ResourceType resType, String filename) {
        String path = "";
        if (resType == ResourceType.AR_STICKER) {
            path = AssetResourceManager.pathByType.get(resType) + filename + ".bundle";
        } else {
            path = AssetResourceManager.pathByType.get(resType) + filename + ".zip";
        }
        return path;
    }

    public void addListener(ResourceType resType, String url, String filename, DownloadListener listener) {
        // Rebuilds the id startDownload used, so the listener lands in the list the task's
        // callbacks read.
        int taskId = FileDownloadUtils.generateId(url, getZipPath(resType, filename));
        List<DownloadListener> listeners = listenerMap.get(taskId);
        if (listeners == null) {
            // Lists are created on first use and never dropped from the map, so removing listeners
            // later leaves empty lists behind.
            listeners = new ArrayList<>();
            listenerMap.put(taskId, listeners);
        }
        // There is no duplicate check: a listener added twice hears each event twice until
        // removeListener drops both copies.
        listeners.add(listener);
        BaseDownloadTask task = null;
        // Same lookup order as getDownloadedBytes: FileDownloadList.getImpl() first, then taskMap.
        BaseDownloadTask.IRunningTask s = FileDownloadList.getImpl().get(taskId);
        if (s == null) {
            task = taskMap.get(taskId);
        } else {
            task = s.getOrigin();
        }
        // The status is read by id and path, and at most one callback fires at once, so a listener
        // attached to a download that already failed, finished or is running learns its state;
        // other statuses fire nothing.
        byte status = FileDownloader.getImpl().getStatus(taskId, getZipPath(resType, filename));
        if (status == -1) {
            /*下载出错*/
            listener.onError(task, null);
        } else if (status == -3) {
            /*下载任务已结束*/
            listener.onCompleted(task);
        } else if (status == 3) {
            /*下载中 回调当前进度*/
            listener.onProgress(task, Math.round(task.getSmallFileSoFarBytes() * 1.0f / task.getSmallFileTotalBytes() * 100));
        }
    }

    /**
     * Walks every task's list and removes each entry that is the same object as the listener.
     */
    public boolean removeListener(DownloadListener listener) {
        int size = listenerMap.size();
        for (int i = 0; i < size; i++) {
            List<DownloadListener> listeners = listenerMap.valueAt(i);
            int count = listeners.size();
            int j = 0;
            // After a removal the next entry shifts into index j, so j stays put and count drops;
            // for [a, b, a] removing a ends with [b] after three checks.
            while (j < count) {
                DownloadListener downloadListener = listeners.get(j);
                if (downloadListener == listener) {
                    listeners.remove(downloadListener);
                    count--;
                    continue;
                }
                j++;
            }
        }

        // Returns true whether or not the listener was found.
        return true;
    }

    /**
     * Pairs with ActivityDownloadListener, whose owner id is the activity's hashCode taken at
     * construction; each listener whose getOwnerId equals this activity's hashCode is dropped from
     * every list, with the same index handling as removeListener.
     */
    public void removeListenersOf(Activity activity) {
        int size = listenerMap.size();
        int hashCode = activity.hashCode();
        for (int i = 0; i < size; i++) {
            List<DownloadListener> listeners = listenerMap.valueAt(i);
            int count = listeners.size();
            int j = 0;
            while (j < count) {
                DownloadListener downloadListener = listeners.get(j);
                if (downloadListener.getOwnerId() == hashCode) {
                    listeners.remove(downloadListener);
                    count--;
                    continue;
                }
                j++;
            }
        }
    }
}
