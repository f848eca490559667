/*
 * Holds one AR sticker both as a row of the Room table tb_arsticker and as a Serializable object
 * passed around the app. ArStickerManager builds the built-in stickers with the varargs
 * constructor, sets their bundle paths from assets and writes them through the DAO. Room rebuilds
 * rows read from the table through the no-argument constructor and the public fields. Most members
 * just read or write one field. isDownloadComplete is the exception: it combines the isDownload
 * flag with file checks on the stored paths.
 */
package com.miritix.camera.android.database.arsticker;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.Index;
import android.arch.persistence.room.PrimaryKey;
import android.text.TextUtils;

import com.miritix.camera.android.contant.AppConstants;
import com.miritix.camera.android.edit.base.ResourceType;

import java.io.File;
import java.io.Serializable;
import java.util.Arrays;

/**
 * The unique index on name means no two rows can share a name. What an insert of a duplicate name
 * does depends on the DAO's conflict strategy.
 */
@Entity(tableName = "tb_arsticker", indices = {@Index(value = {"name"}, unique = true)})
public class ArStickerBean implements Serializable {

    // With autoGenerate on an int key, Room treats 0 as unset and assigns the next id on insert. A
    // new bean therefore keeps 0 until it is read back from the table.
    @ColumnInfo(name = "_id")
    @PrimaryKey(autoGenerate = true)
    public int mId;

    @ColumnInfo(name = "name")
    public String name;

    @ColumnInfo(name = "package_name")
    public String packageName;

    @ColumnInfo(name = "res_type")
    public ResourceType resType;

    @ColumnInfo(name = "type")
    public int type;

    @ColumnInfo(name = "order_index")
    public int orderIndex;

    @ColumnInfo(name = "bundle_path")
    public String bundlePath;

    @ColumnInfo(name = "download_url")
    public String downloadUrl;

    @ColumnInfo(name = "is_vip_resource")
    public boolean vipResource;

    @ColumnInfo(name = "is_new")
    public boolean isNew;

    @ColumnInfo(name = "lock_status")
    public boolean lockStatus;

    @ColumnInfo(name = "is_download")
    public boolean isDownload;

    @ColumnInfo(name = "need_pay")
    public boolean needPay;

    // Lists the store type values this sticker belongs to. Every built-in sticker carries 7, the
    // same value ArStickerManager gives its single StoreTypeBean entry.
    @ColumnInfo(name = "store_type")
    public int[] storeType;

    @ColumnInfo(name = "watch_video_time")
    public String watchVideoTime;

    @ColumnInfo(name = "icon_path")
    public String iconPath;

    @ColumnInfo(name = "icon_background_path")
    public String iconBackgroundPath;

    // Room uses this constructor for rows read from the table and then sets the public fields. The
    // other constructor is marked @Ignore, so Room never chooses it.
    public ArStickerBean() {
    }

    public void setDbId(int dbId) {
        mId = dbId;
    }

    public void setOrderIndex(int orderIndex) {
        this.orderIndex = orderIndex;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality rests on package name alone, so beans with different ids, names or paths are
        // equal when their packages match. The other bean's package name must be non-null, because
        // its equals method is the one called.
        if (obj instanceof ArStickerBean) {
            ArStickerBean bean = (ArStickerBean) obj;
            return bean.getPackageName().equals(this.packageName);
        }
        return false;
    }

    public int getDbId() {
        return mId;
    }

    public void setWatchVideoTime(String watchVideoTime) {
        this.watchVideoTime = watchVideoTime;
    }

    public int getOrderIndex() {
        return orderIndex;
    }

    public String getPackageName() {
        return packageName;
    }

    public ResourceType getResType() {
        return resType;
    }

    public int[] getStoreType() {
        return storeType;
    }

    public int getType() {
        return type;
    }

    public String getWatchVideoTime() {
        return watchVideoTime;
    }

    /**
     * A downloaded sticker is complete when its bundle exists and its icons, if set, exist too.
     */
    public boolean isDownloadComplete() {
        // Stays false without touching the file system when the sticker is not marked downloaded.
        boolean isExits = false;
        if (isDownloaded()) {
            String iconPath = getIconPath();
            String iconBackgroundPath = getIconBackgroundPath();
            String bundlePath = getBundlePath();
            boolean isExit = true;
            // An empty icon path passes this check. Only a set path whose file is missing fails
            // it.
            if (!TextUtils.isEmpty(iconPath) && !new File(iconPath).exists()) {
                isExit = false;
            }
            if (!TextUtils.isEmpty(iconBackgroundPath)) {
                // The isExit test skips the file lookup once an earlier check has already failed.
                if (isExit && !new File(iconBackgroundPath).exists()) {
                    isExit = false;
                }
            }
            // Unlike the icons, the bundle path is required: an empty path or a missing file both
            // make the result false. Example: icon path empty, background set and present, bundle
            // path null gives false.
            if (TextUtils.isEmpty(bundlePath) || !new File(bundlePath).exists()) {
                isExit = false;
            }
            isExits = isExit;
        }
        return isExits;
    }

    public boolean isDownloaded() {
        return isDownload;
    }

    public boolean isLocked() {
        return lockStatus;
    }

    public boolean isNeedPay() {
        return needPay;
    }

    public boolean isNewSticker() {
        return isNew;
    }

    public boolean isVipResource() {
        return vipResource;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("DbArStickerBean{");
        // Prints the fields under m-prefixed labels. watchVideoTime and iconUrl are left out.
        stringBuilder.append("mId=" + mId);
        stringBuilder.append(", mPackageName='" + packageName + '\'');
        stringBuilder.append(", mName='" + name + '\'');
        stringBuilder.append(", mStoreType=" + Arrays.toString(storeType));
        stringBuilder.append(", mResType=" + resType);
        stringBuilder.append(", mType=" + type);
        stringBuilder.append(", mOrderIndex=" + orderIndex);
        stringBuilder.append(", mBundlePath='" + bundlePath + '\'');
        stringBuilder.append(", mDownloadUrl='" + downloadUrl + '\'');
        stringBuilder.append(", mVipResource=" + vipResource);
        stringBuilder.append(", mNew=" + isNew);
        stringBuilder.append(", mLockStatus=" + lockStatus);
        stringBuilder.append(", mDownload=" + isDownload);
        stringBuilder.append(", mNeedPay=" + needPay);
        stringBuilder.append(", iconPath='" + iconPath + '\'');
        stringBuilder.append(", iconBackgroundPath='" + iconBackgroundPath + '\'');
        stringBuilder.append('}');
        return stringBuilder.toString();
    }

    // Builds a built-in sticker that is marked downloaded and not needing payment, with its type
    // fixed to AppConstants.modeOne. The varargs array is kept as passed, so a call with no
    // trailing store types stores an empty array, not null.
    @Ignore
    public ArStickerBean(String name, String packageName, ResourceType resType, int orderIndex,
            boolean vipResource, boolean isNew, boolean lockStatus, int... storeType) {
        this.type = AppConstants.modeOne;
        this.name = name;
        this.packageName = packageName;
        this.resType = resType;
        this.orderIndex = orderIndex;
        this.vipResource = vipResource;
        this.isNew = isNew;
        this.lockStatus = lockStatus;
        this.isDownload = true;
        this.needPay = false;
        this.storeType = storeType;
    }

    public void setResType(ResourceType resType) {
        this.resType = resType;
    }

    public String getBundlePath() {
        return bundlePath;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public void setVipResource(boolean vipResource) {
        this.vipResource = vipResource;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getName() {
        return name;
    }

    public void setBundlePath(String bundlePath) {
        this.bundlePath = bundlePath;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setIconBackgroundPath(String iconBackgroundPath) {
        this.iconBackgroundPath = iconBackgroundPath;
    }

    public String getIconBackgroundPath() {
        return iconBackgroundPath;
    }

    // The remote icon address. It is not a column, so a bean read from the table has none and
    // shows its local or bundled icon.
    @Ignore
    public String iconUrl;

    public String getIconUrl() {
        return iconUrl;
    }

    public String getIconPath() {
        return iconPath;
    }

    // This flag gates isDownloadComplete: once it is cleared, that method returns false whatever
    // files exist.
    public void setDownloaded(boolean downloaded) {
        isDownload = downloaded;
    }

    public void setLocked(boolean locked) {
        this.lockStatus = locked;
    }

    public void setNeedPay(boolean needPay) {
        this.needPay = needPay;
    }

    public void setStoreType(int[] storeType) {
        this.storeType = storeType;
    }

}
