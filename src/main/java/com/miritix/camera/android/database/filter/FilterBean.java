/*
 * Holds one filter's row in the tb_filter table, along with the state the app checks about it:
 * where its zip package lives, and whether it is downloaded, locked, new or paid. The DAO builds
 * beans with the no-argument constructor and fills every column through the setters. Code that
 * seeds filters uses the seven-argument constructor instead, which marks the filter downloaded and
 * free. Equality and hashCode both go by package name alone, matching the unique index on that
 * column, so two beans for the same package are equal whatever their ids.
 */
package com.miritix.camera.android.database.filter;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.Index;
import android.arch.persistence.room.PrimaryKey;

import com.miritix.camera.android.edit.base.ResourceType;

import java.io.File;
import java.io.Serializable;

/**
 * 滤镜详情
 */
@Entity(tableName = "tb_filter", indices = {@Index(value = "packageName", unique = true)})
public class FilterBean implements Serializable {
    // Zero means not yet stored: the insert statement turns 0 into NULL so SQLite assigns the id,
    // and delete and update match rows by this value.
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    public int filterId;
    // 包名
    public String packageName;
    // 名称
    public String name;
    // 类型
    public int type;
    // 排序
    @ColumnInfo(name = "order_index")
    public int orderIndex;
    // 压缩包路径
    public String zipPath;
    // 是否是最新
    public boolean isNew;
    // 是否加锁
    public boolean lock;

    @ColumnInfo(name = "download_url")
    public String downloadUrl;

    @ColumnInfo(name = "is_download")
    public boolean isDownload;

    // 是否需要付费
    @ColumnInfo(name = "need_pay")
    public boolean needPay;

    //观看视频时间
    @ColumnInfo(name = "watch_video_time")
    public String watchVideoTime;

    // Stored as an integer through ResTypeConverter in both directions; toString prints its
    // getValue() result, or null when unset.
    @ColumnInfo(name = "res_type")
    public ResourceType resType;



    // Used when reading rows, where every field is then set from the cursor, so none of the
    // defaults of the other constructor apply.
    public FilterBean() {
    }

    public void setId(int filterId) {
        this.filterId = filterId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return filterId;
    }

    public void setWatchVideoTime(String watchVideoTime) {
        this.watchVideoTime = watchVideoTime;
    }

    public int getOrderIndex() {
        return orderIndex;
    }
    // Compares package names only, so ids, names and flags may differ between equal beans; an
    // object of another type gives false.
    @Override
    public boolean equals(Object obj) {
        if ((obj instanceof FilterBean)) {
            return ((FilterBean) obj).getPackageName().equals(packageName);
        }
        return false;
    }

    // A null package name hashes to 0; beans equal by package name get the same hash, as equals
    // requires.
    @Override
    public int hashCode() {
        return packageName != null ? packageName.hashCode() : 0;
    }
    public String getPackageName() {
        return packageName;
    }

    public ResourceType getResType() {
        return resType;
    }

    public int getType() {
        return type;
    }

    public String getWatchVideoTime() {
        return watchVideoTime;
    }

    public String getZipPath() {
        return zipPath;
    }

    // True only when the downloaded flag is set, a path is stored and a file exists at that path
    // at call time; for example, a row marked downloaded whose zip was deleted from disk gives
    // false.
    public boolean isZipAvailable() {
        if (isDownload() && getZipPath() != null) {
            return new File(getZipPath()).exists();
        }
        return false;
    }

    public boolean isDownload() {
        return isDownload;
    }

    public boolean isLock() {
        return lock;
    }

    public boolean isNeedPay() {
        return needPay;
    }

    public boolean isNew() {
        return isNew;
    }

    @Override
    public String toString() {
        return "DbFilterBean{" +
                "id=" + filterId +
                ", packageName='" + packageName + '\'' +
                ", name='" + name + '\'' +
                ", type=" + type +
                ", order_index=" + orderIndex +
                ", zipPath='" + zipPath + '\'' +
                ", isNew=" + isNew +
                ", lock=" + lock +
                ", mNeedPay=" + needPay +
                ", resType=" + (resType != null ? resType.getValue() : null) +
                ", download=" + isDownload +
                ", downloadUrl=" + downloadUrl +
                '}';
    }

    // Leaves filterId at 0 so that inserting the bean lets SQLite choose the id; zipPath,
    // downloadUrl and watchVideoTime stay null until set.
    @Ignore
    public FilterBean(String packageName, String name, int type, int orderIndex, boolean isNew, boolean lock, ResourceType resType) {
        this.packageName = packageName;
        this.name = name;
        this.type = type;
        this.orderIndex = orderIndex;
        this.isNew = isNew;
        this.lock = lock;
        this.resType = resType;
        this.isDownload = true;
        this.needPay = false;
    }

    public void setResType(ResourceType resType) {
        this.resType = resType;
    }

    public void setOrderIndex(int orderIndex) {
        this.orderIndex = orderIndex;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    public void setZipPath(String zipPath) {
        this.zipPath = zipPath;
    }

    public void setDownloadUrl(String url) {
        this.downloadUrl = url;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setDownload(boolean download) {
        this.isDownload = download;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setNeedPay(boolean needPay) {
        this.needPay = needPay;
    }
}
