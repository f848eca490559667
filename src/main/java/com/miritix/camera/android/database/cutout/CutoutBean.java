/*
 * Maps one row of tb_cutout to public fields that CutoutDaoImpl fills and reads column by column.
 * A field added here therefore needs its column in the CREATE statement, in the insert bindings
 * and in the cursor read. Booleans are stored as 0 or 1, storeType as text through
 * IntArrayConverter, and resType through ResTypeConverter.
 */
package com.miritix.camera.android.database.cutout;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Index;
import android.arch.persistence.room.PrimaryKey;

import com.miritix.camera.android.edit.base.ResourceType;

/**
 * A cut-out background template: its package name is the template id, the icon is its cover and
 * the operation photo is the background that the cut-out is laid on. store_type holds the tabs it
 * shows on, in IntArrayConverter form ("|1|").
 */
@Entity(tableName = "tb_cutout", indices = {@Index(value = "package_name", unique = true)})
public class CutoutBean {
    // Left at 0 for new beans; the insert turns 0 into NULL so SQLite assigns the next id.
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    public int id;

    @ColumnInfo(name = "name")
    public String name;

    @ColumnInfo(name = "package_name")
    public String packageName;

    @ColumnInfo(name = "zip_path")
    public String zipPath;

    @ColumnInfo(name = "icon_path")
    public String iconPath;

    @ColumnInfo(name = "download_url")
    public String downloadUrl;

    @ColumnInfo(name = "operation_photo_path")
    public String operationPhotoPath;

    @ColumnInfo(name = "is_vip_resource")
    public boolean vipResource;

    @ColumnInfo(name = "is_new")
    public boolean isNew;

    @ColumnInfo(name = "type")
    public int type;

    @ColumnInfo(name = "store_type")
    public int[] storeType;

    @ColumnInfo(name = "lock_status")
    public boolean lock;

    @ColumnInfo(name = "is_download")
    public boolean download;

    @ColumnInfo(name = "need_pay")
    public boolean needPay;

    // Defaults to CUTOUT_TEMPLATE, so beans built in code without setting it are still tagged as
    // cut-out templates; a cursor read overwrites it.
    @ColumnInfo(name = "res_type")
    public ResourceType resType = ResourceType.CUTOUT_TEMPLATE;

    @ColumnInfo(name = "order_index")
    public int orderIndex;

    @ColumnInfo(name = "page_index")
    public int pageIndex;

    public CutoutBean() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The template id is the package name.
     */
    public String getTemplateId() {
        return packageName;
    }

    // Cover and path read different columns, though CutoutResources fills both with the same
    // picture.
    public String getCover() {
        return iconPath;
    }

    public String getPath() {
        return operationPhotoPath;
    }

    public boolean isLock() {
        return lock;
    }

    public boolean isNeedPay() {
        return needPay;
    }
}
