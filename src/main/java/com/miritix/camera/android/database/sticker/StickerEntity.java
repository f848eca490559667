/*
 * Each StickerEntity is one tb_sticker row that describes a sticker resource: its name, unique
 * package name, resource type, sort position, flags and download location. Room fills the public
 * fields through the no-arg constructor. The app builds new records with the seven-argument
 * constructor, which marks them as already downloaded. progress and state are runtime-only and
 * never saved. A downloaded record lazily builds and keeps a StickerTheme from its own fields.
 */
package com.miritix.camera.android.database.sticker;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.Index;
import android.arch.persistence.room.PrimaryKey;

import com.miritix.camera.android.contant.AppConstants;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.edit.source.sticker.StickerTheme;

import java.io.Serializable;

@Entity(tableName = "tb_sticker", indices = {@Index(value = "package_name", unique = true)})
public class StickerEntity implements Serializable{

    // 0 means not yet saved, and on insert SQLite assigns the next id.
    @ColumnInfo(name = "_id")
    @PrimaryKey(autoGenerate = true)
    public int rowId;

    @ColumnInfo(name = "type")
    public int type;

    public void setRowId(int rowId) {
        this.rowId = rowId;
    }

    /**
     * 资源名称
     */
    @ColumnInfo(name = "name")
    public String name;

    /**
     * 资源包名
     */
    @ColumnInfo(name = "package_name")
    public String packageName;

    /**
     * 资源类型
     */
    @ColumnInfo(name = "res_type")
    public ResourceType resType;

    /**
     * 排序Id
     */
    @ColumnInfo(name = "order_index")
    public int orderIndex;

    /**
     * 是否vip资源 1: vip资源 0:非vip
     */
    @ColumnInfo(name = "is_vip_resource")
    public boolean vipResource;

    /**
     * 是否最近更新 1: 是 0:不是
     */
    @ColumnInfo(name = "is_new")
    public boolean isNew;

    /**
     * 是否锁定状态 1: 锁 0: 未锁
     */
    @ColumnInfo(name = "lock_status")
    public boolean locked;


    // Stored as 1 or 0, which is what the is_download = 1 filter in findDownloaded relies on.
    @ColumnInfo(name = "is_download")
    public boolean downloaded;

    @ColumnInfo(name = "download_url")
    public String downloadUrl;

    @ColumnInfo(name = "zip_path")
    public String zipPath;

    @ColumnInfo(name = "need_pay")
    public boolean needPay;

    // Kept as text and also changed in place by StickerDao.updateWatchVideoTime.
    @ColumnInfo(name = "watch_video_time")
    public String watchVideoTime;


    // @Ignore keeps progress and state out of the table, so they reset to 0 on every load.
    @Ignore
    public int progress;

    @Ignore
    public int state;

    public void setWatchVideoTime(String watchVideoTime) {
        this.watchVideoTime = watchVideoTime;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality rests on packageName alone, in line with the unique index; rowId and all other
        // fields are ignored.
        if (obj instanceof StickerEntity) {
            return ((StickerEntity) obj).getPackageName().equals(packageName);
        }
        return false;
    }

    public int getOrderIndex() {
        return orderIndex;
    }

    public int getType() {
        return type;
    }

    public String getPackageName() {
        return packageName;
    }

    public ResourceType getResType() {
        return resType;
    }

    public String getWatchVideoTime() {
        return watchVideoTime;
    }

    public boolean isVipResource() {
        return vipResource;
    }

    // @Ignore makes Room use the no-arg constructor instead. rowId stays 0, so inserting this
    // object creates a new id. downloadUrl, zipPath and watchVideoTime stay null.
    @Ignore
    public StickerEntity(String name, String packageName, ResourceType resourceType, int index, boolean vipResource, boolean isNew, boolean locked) {
        this.type = AppConstants.modeOne;
        this.name = name;
        this.packageName = packageName;
        this.resType = resourceType;
        this.orderIndex = index;
        this.vipResource = vipResource;
        this.isNew = isNew;
        this.locked = locked;

        // Records made here count as already downloaded and free, so findDownloaded returns them
        // once saved.
        this.downloaded = true;
        this.needPay = false;
    }

    // Room builds loaded rows with this constructor and then sets the public fields.
    public StickerEntity() {
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setResType(ResourceType resType) {
        this.resType = resType;
    }

    public int getRowId() {
        return rowId;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setOrderIndex(int orderIndex) {
        this.orderIndex = orderIndex;
    }

    public void setVipResource(boolean vipResource) {
        this.vipResource = vipResource;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public String getZipPath() {
        return zipPath;
    }

    public void setZipPath(String zipPath) {
        this.zipPath = zipPath;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isNew() {
        return isNew;
    }

    public boolean isNeedPay() {
        return needPay;
    }

    public void setNeedPay(boolean needPay) {
        this.needPay = needPay;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setType(int type) {
        this.type = type;
    }

    // True only when the record is downloaded and StickerTheme.fromRecord yields a non-null theme.
    public boolean hasSticker() {
        return getCachedSticker() != null;
    }

    // Excluded from both the table and Java serialization, so a loaded or deserialized copy starts
    // with null and rebuilds on demand.
    @Ignore
    public transient StickerTheme cachedSticker;

    // Returns null for records that are not downloaded. Otherwise the theme is built once and
    // reused. A null result from fromRecord is retried on the next call. Fields changed after the
    // first build are not reflected until cachedSticker is cleared.
    public StickerTheme getCachedSticker() {
        if (isDownloaded()) {
            if (cachedSticker == null) {
                cachedSticker = StickerTheme.fromRecord(this);
            }
            return cachedSticker;
        }
        return null;
    }
}
