/*
 * Describes one store item stored as a row of the Room table tb_store. A row holds names, image
 * and download addresses, a zip path, banner, hot, new, installed, locked and paid flags, ordering
 * and paging indexes, and a resource type. Fields marked @Ignore are kept only in memory. Three
 * transient fields link the item to a local sticker, filter or AR sticker object, and Java
 * serialization skips them. StoreDao writes and reads these rows, and StoreBeanGroup groups them
 * by store type.
 */
package com.miritix.camera.android.database.store;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.Index;
import android.arch.persistence.room.PrimaryKey;

import com.miritix.camera.android.database.arsticker.ArStickerBean;
import com.miritix.camera.android.database.filter.FilterBean;
import com.miritix.camera.android.database.sticker.StickerEntity;
import com.miritix.camera.android.database.type.StoreTypeBean;
import com.miritix.camera.android.edit.base.ResourceType;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/**
 * The package_name index is not unique, so several rows may share a package name, and REPLACE
 * inserts do not treat equal package names as a conflict.
 */
@Entity(tableName = "tb_store", indices = {@Index(value = "package_name")})
public class DbStoreBean implements Serializable {
    // With autoGenerate on a primitive long, Room treats 0 as unset and assigns the next id on
    // insert. Both constructors leave mId at 0, so inserting such a bean adds a new row unless mId
    // was set first, for example from an earlier query.
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    public long mId;
    /**
     * 表情包名
     */
    @ColumnInfo(name = "name")
    public String mName;
    /**
     * 表情包packagename
     */
    @ColumnInfo(name = "package_name")
    public String mPackageName;
    /**
     * 原图icon地址
     */
    @ColumnInfo(name = "origin_url")
    public String mOriginUrl;
    /**
     * 对应效果图链接地址
     */
    @ColumnInfo(name = "effect_url")
    public String mEffectUrl;
    /**
     * 预览图地址
     */
    @ColumnInfo(name = "preview_url")
    public String mPreviewUrl;
    /**
     * bannerUrl
     */
    @ColumnInfo(name = "banner_url")
    public String mBannerUrl;
    /**
     * 下载链接
     */
    @ColumnInfo(name = "download_file_url")
    public String mDownloadFileUrl;
    /**
     * zip包路径
     */
    @ColumnInfo(name = "zip_path")
    public String mZipPath;
    /**
     * sticker图片地址
     */
    @ColumnInfo(name = "sticker_images")
    public String[] mStickerImages;
    /**
     * 大小
     */
    @ColumnInfo(name = "size")
    public float mSize;
    /**
     * 是否是banner
     */
    @ColumnInfo(name = "is_banner")
    public boolean mBanner;
    /**
     * 是否是热点
     */
    @ColumnInfo(name = "is_hot")
    public boolean mHot;
    /**
     * 是否new
     */
    @ColumnInfo(name = "is_new")
    public boolean mNew;
    /**
     * 是否安装
     */
    @ColumnInfo(name = "install")
    public boolean mInstall;
    /**
     * item类型
     */
    @ColumnInfo(name = "type")
    public int mType;
    /**
     * tab图标URL
     */
    @ColumnInfo(name = "tab_icon_url")
    public String mTabUrl;
    /**
     * 类型
     */
    @ColumnInfo(name = "store_type")
    public int[] mStoreType;
    /**
     * 资源类型
     */
    @ColumnInfo(name = "res_type")
    public ResourceType mResType;
    /**
     * 服务器端id
     */
    @ColumnInfo(name = "res_server_id")
    public int mServerId;
    /**
     * 所属页面下标
     */
    @ColumnInfo(name = "page_index")
    public int mPageIndex;
    /**
     * 该表情在整页中的位置下标
     */
    @Ignore
    public int mPageNumber;
    /**
     * 是否上锁
     */
    @ColumnInfo(name = "lock")
    public boolean mLock;
    /**
     * 观看视频的相关数据
     */
    @Ignore
    public String mWatchVideoTime;
    /**
     * 排名下标
     */
    @ColumnInfo(name = "order_index")
    public int mOrderIndex;
    /**
     * 第一页下标
     */
    @Ignore
    public int mFirstPageIndex;

    /**
     * store类型列表
     */
    @Ignore
    public List<StoreTypeBean> mStoreTypeBeans;

    /**
     * 对应的本地sticker数据
     */
    @Ignore
    public transient StickerEntity mLocalStickerBean;
    /**
     * 对应的本地filter数据
     */
    @Ignore
    public transient FilterBean mLocalFilterBean;
    /**
     * 对应的本地ArSticker数据
     */
    @Ignore
    public transient ArStickerBean mLocalArStickerBean;

    /**
     * 是否需要付费
     */
    @ColumnInfo(name = "need_pay")
    public boolean mNeedPay;

    // @Ignore keeps Room from using this constructor, so Room builds rows through the no-argument
    // one. This one marks the item installed, unlocked and free, and leaves every other field at
    // its default.
    @Ignore
    public DbStoreBean(String name, String packageName) {
        mName = name;
        mPackageName = packageName;
        mInstall = true;
        mLock = false;
        mNeedPay = false;
    }

    // Room uses this constructor when reading rows; fields start at Java defaults, so mInstall,
    // mLock and mNeedPay are false until set.
    public DbStoreBean() {
    }

    public String getBannerUrl() {
        return mBannerUrl;
    }

    public String getDownloadFileUrl() {
        return mDownloadFileUrl;
    }

    public String getEffectUrl() {
        return mEffectUrl;
    }

    public int getFirstPageIndex() {
        return mFirstPageIndex;
    }

    public long getId() {
        return mId;
    }

    // The three local-bean getters return objects attached only in memory. They are null on a bean
    // just read from the database or deserialized, because those fields are both @Ignore and
    // transient.
    public ArStickerBean getLocalArStickerBean() {
        return mLocalArStickerBean;
    }

    public FilterBean getLocalFilterBean() {
        return mLocalFilterBean;
    }

    public StickerEntity getLocalStickerBean() {
        return mLocalStickerBean;
    }

    public String getName() {
        return mName;
    }

    public int getOrderIndex() {
        return mOrderIndex;
    }

    public String getOriginUrl() {
        return mOriginUrl;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public int getPageIndex() {
        return mPageIndex;
    }

    // mPageNumber, mWatchVideoTime, mFirstPageIndex and mStoreTypeBeans are @Ignore, so their
    // values are lost after a database round trip.
    public int getPageNumber() {
        return mPageNumber;
    }

    public String getPreviewUrl() {
        return mPreviewUrl;
    }

    public ResourceType getResType() {
        return mResType;
    }

    public int getServerId() {
        return mServerId;
    }

    public float getSize() {
        return mSize;
    }

    // Returns the stored array itself, so changes a caller makes to it also change this bean.
    public String[] getStickerImages() {
        return mStickerImages;
    }

    // Room has no built-in column mapping for arrays, so the sticker_images and store_type columns
    // rely on a type converter registered with the database.
    public int[] getStoreType() {
        return mStoreType;
    }

    public List<StoreTypeBean> getStoreTypeBeans() {
        return mStoreTypeBeans;
    }

    public String getTabUrl() {
        return mTabUrl;
    }

    public int getType() {
        return mType;
    }

    public String getWatchVideoTime() {
        return mWatchVideoTime;
    }

    public String getZipPath() {
        return mZipPath;
    }

    public boolean isBanner() {
        return mBanner;
    }

    public boolean isHot() {
        return mHot;
    }

    public boolean isInstall() {
        return mInstall;
    }

    public boolean isLock() {
        return mLock;
    }

    public boolean isNeedPay() {
        return mNeedPay;
    }

    public boolean isNew() {
        return mNew;
    }

    public void setBanner(boolean banner) {
        mBanner = banner;
    }

    public void setBannerUrl(String bannerUrl) {
        mBannerUrl = bannerUrl;
    }

    public void setDownloadFileUrl(String downloadFileUrl) {
        mDownloadFileUrl = downloadFileUrl;
    }

    public void setEffectUrl(String effectUrl) {
        mEffectUrl = effectUrl;
    }

    public void setFirstPageIndex(int firstPageIndex) {
        mFirstPageIndex = firstPageIndex;
    }

    public void setHot(boolean hot) {
        mHot = hot;
    }

    // If an id other than 0 is set before insertStoreBeans, the insert replaces any existing row
    // with that id.
    public void setId(long id) {
        mId = id;
    }

    public void setInstall(boolean install) {
        mInstall = install;
    }

    public void setLocalArStickerBean(ArStickerBean localArStickerBean) {
        mLocalArStickerBean = localArStickerBean;
    }

    public void setLocalFilterBean(FilterBean localFilterBean) {
        mLocalFilterBean = localFilterBean;
    }

    public void setLocalStickerBean(StickerEntity localStickerBean) {
        mLocalStickerBean = localStickerBean;
    }

    public void setLock(boolean lock) {
        mLock = lock;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setNeedPay(boolean needPay) {
        mNeedPay = needPay;
    }

    public void setNew(boolean aNew) {
        mNew = aNew;
    }

    // order_index decides the ascending order in which queryByResType returns rows.
    public void setOrderIndex(int orderIndex) {
        mOrderIndex = orderIndex;
    }

    public void setOriginUrl(String originUrl) {
        mOriginUrl = originUrl;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    public void setPageIndex(int pageIndex) {
        mPageIndex = pageIndex;
    }

    public void setPageNumber(int pageNumber) {
        mPageNumber = pageNumber;
    }

    public void setPreviewUrl(String previewUrl) {
        mPreviewUrl = previewUrl;
    }

    // res_type is the column StoreDao filters and deletes by, so the value set here decides which
    // queries include this row.
    public void setResType(ResourceType resType) {
        mResType = resType;
    }

    public void setServerId(int serverId) {
        mServerId = serverId;
    }

    public void setSize(float size) {
        mSize = size;
    }

    // Stores the caller's array without copying it.
    public void setStickerImages(String[] stickerImages) {
        mStickerImages = stickerImages;
    }

    public void setStoreType(int[] storeType) {
        mStoreType = storeType;
    }

    public void setStoreTypeBeans(List<StoreTypeBean> storeTypeBeans) {
        mStoreTypeBeans = storeTypeBeans;
    }

    public void setTabUrl(String tabUrl) {
        mTabUrl = tabUrl;
    }

    public void setType(int type) {
        mType = type;
    }

    public void setWatchVideoTime(String watchVideoTime) {
        mWatchVideoTime = watchVideoTime;
    }

    public void setZipPath(String zipPath) {
        mZipPath = zipPath;
    }

    // The output is labelled StoreBean and covers most persisted fields plus mStoreTypeBeans. The
    // tab URL, server id, watch-video data, page number, first page index and the three local
    // beans are not printed.
    @Override
    public String toString() {
        // Null arrays and a null list print as "null". Non-null arrays go through Arrays.toString,
        // so their contents appear rather than an identity hash.
        return "StoreBean{" +
                "id=" + mId +
                ", mName=" + mName +
                ", mPackageName=" + mPackageName +
                ", mOriginUrl=" + mOriginUrl +
                ", mEffectUrl=" + mEffectUrl +
                ", mPreviewUrl=" + mPreviewUrl +
                ", mBannerUrl=" + mBannerUrl +
                ", mDownloadFileUrl=" + mDownloadFileUrl +
                ", mZipPath=" + mZipPath +
                ", sticker_images=" + (mStickerImages == null ? "null" : Arrays.toString(mStickerImages)) +
                ", sizes=" + mSize +
                ", isBanner=" + mBanner +
                ", isHot=" + mHot +
                ", isNew=" + mNew +
                ", isInstall=" + mInstall +
                ", type=" + mType +
                ", lock=" + mLock +
                ", storeTypeBeans=" + (mStoreTypeBeans == null ? "null" : mStoreTypeBeans.toString()) +
                ", resType=" + mResType +
                ", orderIndex=" + mOrderIndex +
                ", pageIndex=" + mPageIndex +
                ", storeType=" + (mStoreType == null ? "null": Arrays.toString(mStoreType)) +
                ", mNeedPay=" + mNeedPay +
                '}';

    }
}
