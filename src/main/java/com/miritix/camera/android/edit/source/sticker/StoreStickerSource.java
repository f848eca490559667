/*
 * Serves one page of stickers for a store listing, taking names and Resources from the locally
 * downloaded package attached to the store record. The installed, locked and watch-video values
 * are captured from the bean at construction.
 */
package com.miritix.camera.android.edit.source.sticker;

import android.content.res.Resources;

import com.miritix.camera.android.database.store.DbStoreBean;

public class StoreStickerSource extends StickerSource<DbStoreBean> {

    public boolean installed;
    public boolean locked;

    public int start;
    public int limit;
    public int offset;

    public int spanCount;

    public StoreStickerSource(DbStoreBean bean, int start, int spanCount, int offset, int limit) {
        data = bean;
        this.start = start;
        this.offset = offset;
        this.limit = limit;
        // Counts as installed only when the store marks it installed and a local package record is
        // attached, because getResources and getName both read through that record.
        installed = bean.isInstall() && bean.getLocalStickerBean() != null;
        locked = bean.isLock();

        this.spanCount = spanCount;

        watchVideoTime = bean.getWatchVideoTime();
    }

    @Override
    public String getPackageName(int position) {
        return data.getPackageName();
    }

    @Override
    public Resources getResources(int position) {
        return data.getLocalStickerBean().getCachedSticker().getResources();
    }

    @Override
    public int getStart() {
        return start;
    }

    @Override
    public int getCount() {
        // Returns limit unclamped, so offset + limit must stay within the names of the local
        // package's cached theme.
        return limit;
    }

    @Override
    public String getName(int position) {
        // Position p reads name index offset + p; the package name and Resources do not depend on
        // the position.
        return data.getLocalStickerBean().getCachedSticker().getNames()[offset + position];
    }

    @Override
    public boolean isInstalled() {
        return installed;
    }

    @Override
    public boolean isLocked() {
        return locked;
    }

    @Override
    public int getSpanCount() {
        return spanCount;
    }

    /**
     * The rewarded-video placement that unlocks a locked package (the one ResourceLockDialog shows).
     */
    public String getAdId() {
        return "05010";
    }
}
