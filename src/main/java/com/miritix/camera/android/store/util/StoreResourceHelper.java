/*
 * Turns a downloaded store item into a local resource record and keeps the store-type table in
 * step with server data. fillResourceInfo copies DbStoreBean fields into a StickerEntity,
 * ArStickerBean or FilterBean. Each gets an order index one below the lowest stored one, so it
 * comes first in ascending order. An AR sticker is also unzipped, and its bundle and image paths
 * are recorded. saveStoreTypes inserts unseen types after the highest order index and refreshes
 * existing ones, both through ResourceDatabase DAOs.
 */
package com.miritix.camera.android.store.util;

import android.text.TextUtils;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.contant.AppConstants;
import com.miritix.camera.android.database.AssetResourceManager;
import com.miritix.camera.android.database.ResourceDatabase;
import com.miritix.camera.android.database.arsticker.ArStickerBean;
import com.miritix.camera.android.database.filter.FilterBean;
import com.miritix.camera.android.database.sticker.StickerEntity;
import com.miritix.camera.android.database.store.DbStoreBean;
import com.miritix.camera.android.database.type.StoreTypeBean;
import com.miritix.camera.android.database.type.StoreTypeDao;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.util.FacebookUtil;
import com.miritix.camera.android.util.FileUtils;

import java.io.File;
import java.util.List;

public class StoreResourceHelper {
    /**
     * Fills the given object in place and returns that same object; any type other than the three
     * handled passes through unchanged. Types are tested with instanceof, so subclasses take the
     * same branch.
     */
    public static <T> T fillResourceInfo(DbStoreBean dbStoreBean, T resourceEntity) {
        if (resourceEntity instanceof StickerEntity) {
            StickerEntity stickerEntity = (StickerEntity) resourceEntity;
            stickerEntity.setDownloaded(true);
            stickerEntity.setDownloadUrl(dbStoreBean.getDownloadFileUrl());
            stickerEntity.setLocked(dbStoreBean.isLock());
            // A locked item gets a watch-video time built from the current time and
            // FacebookUtil.LOCK_DURATION, stored as a string.
            if (dbStoreBean.isLock()) {
                stickerEntity.setWatchVideoTime(System.currentTimeMillis() + FacebookUtil.LOCK_DURATION + "");
            }
            stickerEntity.setName(dbStoreBean.getName());
            stickerEntity.setNeedPay(dbStoreBean.isNeedPay());
            // One below the current minimum: with stored indexes 3 to 9, the new sticker gets 2.
            stickerEntity.setOrderIndex(ResourceDatabase.getInstance(CameraApp.getApplication()).stickerDao().getMinOrderIndex() - 1);
            stickerEntity.setNew(dbStoreBean.isNew());
            stickerEntity.setType(AppConstants.modeTwo);
            stickerEntity.setZipPath(dbStoreBean.getZipPath());
            stickerEntity.setPackageName(dbStoreBean.getPackageName());
            stickerEntity.setResType(ResourceType.NORMAL_STICKER);
        } else if (resourceEntity instanceof ArStickerBean) {
            ArStickerBean stickerEntity = (ArStickerBean) resourceEntity;
            stickerEntity.setDownloadUrl(dbStoreBean.getDownloadFileUrl());
            if (dbStoreBean.isLock()) {
                stickerEntity.setWatchVideoTime(System.currentTimeMillis() + FacebookUtil.LOCK_DURATION + "");
            }
            stickerEntity.setLocked(dbStoreBean.isLock());
            stickerEntity.setNeedPay(dbStoreBean.isNeedPay());
            stickerEntity.setName(dbStoreBean.getName());
            stickerEntity.setOrderIndex(ResourceDatabase.getInstance(CameraApp.getApplication()).arStickerDao().getMinOrderIndex() - 1);
            stickerEntity.setNew(dbStoreBean.isNew());
            stickerEntity.setStoreType(dbStoreBean.getStoreType());
            stickerEntity.setType(AppConstants.modeTwo);
            try {
                // The target folder is arStickerUnzipDir followed directly by the package name,
                // with no separator added here.
                String unzipDir = AssetResourceManager.arStickerUnzipDir
                        + dbStoreBean.getPackageName();
                String dbZipPath = dbStoreBean.getZipPath();
                // A package saved with a "bundle" suffix is renamed to "zip" before unzipping
                if (dbZipPath.endsWith("bundle")) {
                    File srcFile = new File(dbZipPath);
                    // replace changes every "bundle" in the path, so "dir/pack.bundle" becomes
                    // "dir/pack.zip". The bean's zip path is updated so the unzip below reads the
                    // new name.
                    String dbNewZipPath = dbZipPath.replace("bundle", "zip");
                    File destFile = new File(dbNewZipPath);
                    srcFile.renameTo(destFile);
                    dbStoreBean.setZipPath(dbNewZipPath);
                }
                boolean unzipSuccess = FileUtils.unzip(dbStoreBean.getZipPath(), unzipDir);
                if (unzipSuccess) {
                    // Contents are read from a subfolder named after the package inside unzipDir.
                    // If that subfolder is missing, listFiles returns null and no paths are set,
                    // though the item is still marked downloaded.
                    String unzipedPath = unzipDir + File.separator + dbStoreBean.getPackageName();
                    File zipFile = new File(unzipedPath);
                    File[] fileArry = zipFile.listFiles();
                    if (fileArry != null) {
                        for (int j = 0; j < fileArry.length; j++) {
                            File file = fileArry[j];
                            String fileName = file.getAbsolutePath();
                            // A .bundle file gives the bundle path; .png or .jpg files give the
                            // icon or, when the path contains "background", the icon background.
                            // If several files match one role, the last one listed wins.
                            if (fileName.endsWith(".bundle")) {
                                stickerEntity.setBundlePath(fileArry[j].getAbsolutePath());
                            } else if ((fileName.endsWith(".png") || fileName.endsWith(".jpg")) && !fileName.contains("background")) {
                                stickerEntity.setIconPath(fileArry[j].getAbsolutePath());
                            } else if ((fileName.endsWith(".png") || fileName.endsWith(".jpg")) && fileName.contains("background")) {
                                stickerEntity.setIconBackgroundPath(fileArry[j].getAbsolutePath());
                            }
                        }
                    }
                    stickerEntity.setDownloaded(true);
                } else {
                    stickerEntity.setDownloaded(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
                stickerEntity.setDownloaded(false);
            }
            stickerEntity.setPackageName(dbStoreBean.getPackageName());
            stickerEntity.setResType(ResourceType.AR_STICKER);
        } else if (resourceEntity instanceof FilterBean) {
            FilterBean filterBean = (FilterBean) resourceEntity;
            if (dbStoreBean.isLock()) {
                filterBean.setWatchVideoTime(System.currentTimeMillis() + FacebookUtil.LOCK_DURATION + "");
            }
            filterBean.setDownload(true);
            filterBean.setDownloadUrl(dbStoreBean.getDownloadFileUrl());
            filterBean.setLock(dbStoreBean.isLock());
            filterBean.setName(dbStoreBean.getName());
            filterBean.setNeedPay(dbStoreBean.isNeedPay());
            filterBean.setOrderIndex(ResourceDatabase.getInstance(CameraApp.getApplication()).filterDao().getMinOrderIndex() - 1);
            filterBean.setNew(dbStoreBean.isNew());
            filterBean.setType(AppConstants.modeTwo);
            filterBean.setZipPath(dbStoreBean.getZipPath());
            filterBean.setPackageName(dbStoreBean.getPackageName());
            filterBean.setResType(ResourceType.FILTER);
        }
        return resourceEntity;
    }

    /**
     * New types get increasing indexes after the stored maximum, in list order: with a maximum of
     * 5, two new types get 6 and 7.
     */
    public static void saveStoreTypes(List<StoreTypeBean> storeTypeBeans) {
        StoreTypeDao typeDao = ResourceDatabase.getInstance(CameraApp.getApplication()).storeTypeDao();
        int orderIndex = typeDao.getMaxOrderIndex();
        for (StoreTypeBean storeTypeBean : storeTypeBeans) {
            List<StoreTypeBean> storeTypeBeans1 = typeDao.queryByServerIdAndResType(storeTypeBean.getServerId(), storeTypeBean.getResType());
            // A type counts as known when a row with the same server id and resource type exists;
            // only the first match is updated.
            if (storeTypeBeans1 == null || storeTypeBeans1.isEmpty()) {
                orderIndex++;
                storeTypeBean.setOrderIndex(orderIndex);
                typeDao.insertAndReturnId(storeTypeBean);
            } else {
                StoreTypeBean dbStoreTypeBean = storeTypeBeans1.get(0);
                // A stored type with an empty logo URL is left as it is; otherwise its logo URL
                // and name are overwritten with the server values.
                if (TextUtils.isEmpty(dbStoreTypeBean.getLogoUrl())) {
                    continue;
                }
                dbStoreTypeBean.setLogoUrl(storeTypeBean.getLogoUrl());
                dbStoreTypeBean.setName(storeTypeBean.getName());
                typeDao.update(dbStoreTypeBean);
            }
        }
    }
}
