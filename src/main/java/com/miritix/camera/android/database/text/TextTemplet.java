/*
 * Room entity for one text templet row in tb_text_templet, plus a cached TextTemplate built from
 * it. Instances come either from the catalog constructor, which marks them downloaded, or from the
 * no-argument constructor, which the DAO fills column by column. Equality is by package name
 * alone, matching the table's unique package_name index.
 */
package com.miritix.camera.android.database.text;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.Index;
import android.arch.persistence.room.PrimaryKey;

import com.miritix.camera.android.contant.AppConstants;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.edit.source.text.TextTemplate;

@Entity(tableName = "tb_text_templet", indices = {@Index(value = "package_name", unique = true)})//文字样式
public class TextTemplet {

    // autoGenerate with an int: 0 means not yet stored, and the insert SQL maps 0 to NULL so
    // SQLite picks the key.
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    public int id;

    @ColumnInfo(name = "package_name")
    public String packageName;

    @ColumnInfo(name = "name")
    public String name;

    // Stored as an integer through ResTypeConverter.
    @ColumnInfo(name = "res_type")
    public ResourceType resType;

    @ColumnInfo(name = "type")
    public int type;

    @ColumnInfo(name = "order_index")
    public int orderIndex;

    @ColumnInfo(name = "zip_path")
    public String zipPath;

    @ColumnInfo(name = "download_url")
    public String downloadUrl;

    //是否是VIP专用
    @ColumnInfo(name = "is_vip_resource")
    public boolean vipResource;

    @ColumnInfo(name = "is_new")
    public boolean isNew;

    @ColumnInfo(name = "lock_status")
    public boolean lockStatus;

    @ColumnInfo(name = "is_download")
    public boolean download;

    @ColumnInfo(name = "typeface_base_path")
    public String typefaceBasePath;

    // Not a column; a lazily built cache that is gone once the row is read back into a new object.
    @Ignore
    public TextTemplate textSource;

    public TextTemplet() {
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getOrderIndex() {
        return orderIndex;
    }

    public String getPackageName() {
        return packageName;
    }

    // Two templets with the same packageName are equal whatever their ids or paths, so
    // List.contains and remove match on package name. The argument's package name is dereferenced,
    // so it must be non-null.
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof TextTemplet) {
            return ((TextTemplet) obj).getPackageName().equals(packageName);
        }
        return false;
    }

    public ResourceType getResType() {
        return resType;
    }

    // Returns null for a templet not marked downloaded. Otherwise it builds the TextTemplate on
    // the first call and returns that same object afterwards, so later path changes are not
    // reflected in it.
    public TextTemplate getTextSource() {
        if (isDownload()) {
            if (textSource == null) {
                textSource = TextTemplate.fromRecord(this);
            }
            return textSource;
        } else {
            return null;
        }
    }

    public int getType() {
        return type;
    }

    public String getTypefaceBasePath() {
        return typefaceBasePath;
    }

    public String getZipPath() {
        return zipPath;
    }

    public boolean isDownload() {
        return download;
    }

    public boolean isLockStatus() {
        return lockStatus;
    }

    public boolean isNew() {
        return isNew;
    }

    public boolean isVipResource() {
        return vipResource;
    }

    // @Ignore keeps Room on the no-argument constructor. This one sets type to
    // AppConstants.modeOne and download to true; id stays 0 and the path fields stay null until
    // applyTempletUpdates fills them.
    @Ignore
    public TextTemplet(String name, String packageName,ResourceType resType, int orderIndex, boolean vipResource, boolean isNew,boolean lockStatus) {
        this.type= AppConstants.modeOne;
        this.name = name;
        this.packageName = packageName;
        this.resType = resType;
        this.orderIndex = orderIndex;
        this.vipResource = vipResource;
        this.isNew = isNew;
        this.lockStatus = lockStatus;
        this.download = true;
    }

    public void setResType(ResourceType resType) {
        this.resType = resType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setVipResource(boolean vipResource) {
        this.vipResource = vipResource;
    }

    public void setZipPath(String zipPath) {
        this.zipPath = zipPath;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setOrderIndex(int orderIndex) {
        this.orderIndex = orderIndex;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    public void setTypefaceBasePath(String typefaceBasePath) {
        this.typefaceBasePath = typefaceBasePath;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setLockStatus(boolean lockStatus) {
        this.lockStatus = lockStatus;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setDownload(boolean download) {
        this.download = download;
    }
}
