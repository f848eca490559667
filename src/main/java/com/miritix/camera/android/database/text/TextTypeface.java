/*
 * Room entity for one typeface row in tb_typeface. It has the same id, order and flag columns as a
 * templet, but a single typeface_path in place of the zip and base paths. The catalog constructor
 * marks entries downloaded, and the no-argument one is for rows read back. Equality is by package
 * name only.
 */
package com.miritix.camera.android.database.text;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.Index;
import android.arch.persistence.room.PrimaryKey;

import com.miritix.camera.android.contant.AppConstants;
import com.miritix.camera.android.edit.base.ResourceType;

@Entity(tableName = "tb_typeface", indices = {@Index(value = "package_name", unique = true)})//模板字体
public class TextTypeface {

    // Same id rule as templets: 0 until stored, with the database choosing the key on insert.
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    public int id;

    @ColumnInfo(name = "package_name")
    public String packageName;

    @ColumnInfo(name = "name")
    public String name;

    @ColumnInfo(name = "res_type")
    public ResourceType resType;

    @ColumnInfo(name = "type")
    public int type;

    @ColumnInfo(name = "order_index")
    public int orderIndex;

    // Path of the font file itself; deleteTypefaceFiles removes the directory that contains it.
    @ColumnInfo(name = "typeface_path")
    public String typefacePath;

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

    public TextTypeface() {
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

    // Compares package names only, so entries with different ids or paths but the same name are
    // equal; the argument's package name must be non-null.
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof TextTypeface) {
            return ((TextTypeface) obj).getPackageName().equals(packageName);
        }
        return false;
    }

    public ResourceType getResType() {
        return resType;
    }

    public int getType() {
        return type;
    }

    public String getTypefacePath() {
        return typefacePath;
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

    // @Ignore leaves Room with the no-argument constructor. This one sets type to
    // AppConstants.modeOne and download to true; typefacePath stays null until
    // applyTypefaceUpdates finds a matching asset pair.
    @Ignore
    public TextTypeface(String name, String packageName , ResourceType resType,int orderIndex, boolean vipResource, boolean isNew,boolean lockStatus) {
        this.type = AppConstants.modeOne;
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

    // Set from the second value of the asset pair whose first value equals this package name.
    public void setTypefacePath(String typefacePath) {
        this.typefacePath = typefacePath;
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

    public void setVipResource(boolean vipResource) {
        this.vipResource = vipResource;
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
