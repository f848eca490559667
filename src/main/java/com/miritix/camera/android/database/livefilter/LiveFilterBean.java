/*
 * Holds one live filter entry as a Room row of tb_live_filter, and the unique index on packageName
 * allows at most one row per package name. LiveFilterDaoImpl binds these fields by hand through
 * the getters when writing and fills new beans through the no-argument constructor and setters
 * when reading. A field added here also has to be bound and read there. The two ignored
 * constructors build entries in code and leave filterId at 0, so inserting them gets a fresh id.
 */
package com.miritix.camera.android.database.livefilter;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.Index;
import android.arch.persistence.room.PrimaryKey;

import com.miritix.camera.android.edit.base.ResourceType;

/**
 * Because packageName is unique, an insert with REPLACE conflict handling overwrites the existing
 * row for that package name instead of adding a second one.
 */
@Entity(tableName = "tb_live_filter", indices = @Index(value = {"packageName"}, unique =  true))
public class LiveFilterBean {
    // A filterId of 0 counts as unset: the insert SQL turns 0 into NULL, so the database assigns
    // the id.
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    public int filterId;

    // Fields without ColumnInfo use their own name as the column name (packageName, name, type,
    // zipPath, isNew, lock), and the DAO SQL relies on those names.
    public String packageName;
    public String name;
    public int type;

    // Stored as an int through ResTypeConverter in LiveFilterDaoImpl.
    @ColumnInfo( name = "res_type")
    public ResourceType resType;

    //order_index 滤镜的索引号，按从小到大排列
    @ColumnInfo(name = "order_index")
    public int orderIndex;

    //添加路径，仅有一个zip路径
    public String zipPath;

    public boolean isNew;
    public boolean lock;

    //需要支付
    @ColumnInfo(name = "need_pay")
    public boolean needPay;

    @ColumnInfo(name = "download_url")
    public String downloadUrl;

    @ColumnInfo(name = "is_download")
    public boolean isDownload;

    // Room ignores this constructor and builds rows through the no-argument one. It marks the
    // entry as downloaded, leaves downloadUrl null and needPay at its default false.
    @Ignore
    public LiveFilterBean(String packageName, String name, int type, int orderIndex, boolean isNew, boolean lock, ResourceType resType) {
        this.packageName = packageName;
        this.name = name;
        this.type = type;
        this.orderIndex = orderIndex;
        this.isNew = isNew;
        this.lock = lock;
        this.resType = resType;
        this.isDownload = true;
    }

    // Marks the entry as not downloaded, keeps the given downloadUrl and sets needPay false
    // explicitly.
    @Ignore
    public LiveFilterBean(String packageName, String name, int type, int orderIndex, boolean isNew, boolean lock,
                         ResourceType resType,
                        String downloadUrl) {
        this.packageName = packageName;
        this.name = name;
        this.type = type;
        this.orderIndex = orderIndex;
        this.isNew = isNew;
        this.lock = lock;
        this.resType = resType;
        this.isDownload = false;
        this.downloadUrl = downloadUrl;
        this.needPay = false;
    }

    // Used by LiveFilterDaoImpl for each cursor row; fields keep Java defaults until its setters
    // run.
    public LiveFilterBean() {
    }

    public void setFilterId(int filterId) {
        this.filterId = filterId;
    }

    public int getFilterId() {
        return filterId;
    }

    public void setNeedPay(boolean needPay) {
        this.needPay = needPay;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    public String getPackageName() {
        return packageName;
    }

    // Two beans are equal when their package names match, whatever their id or other fields. The
    // argument's package name is the receiver of equals, so a null there throws
    // NullPointerException.
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof LiveFilterBean) {
            LiveFilterBean homeMaterialBean = (LiveFilterBean) obj;
            String pkgName = homeMaterialBean.getPackageName();
            return pkgName.equals(packageName);
        }
        return false;
    }

    public ResourceType getResType() {
        return resType;
    }

    public int getType() {
        return type;
    }

    public String getZipPath() {
        return zipPath;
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

    // Prints every persisted field, with resType shown through getValue() or as null.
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

    public void setResType(ResourceType resType) {
        this.resType = resType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getOrderIndex() {
        return orderIndex;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setOrderIndex(int orderIndex) {
        this.orderIndex = orderIndex;
    }

    public String getName() {
        return name;
    }

    public void setZipPath(String zipPath) {
        this.zipPath = zipPath;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setDownload(boolean download) {
        isDownload = download;
    }
}
