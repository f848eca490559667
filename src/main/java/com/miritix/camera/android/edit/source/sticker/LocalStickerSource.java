/*
 * Serves one page of stickers from a single downloaded package record, reading names and Resources
 * from the entity's cached theme. The installed and locked flags and the watch-video time are
 * copied from the entity at construction, so later changes to the entity do not alter these
 * fields.
 */
package com.miritix.camera.android.edit.source.sticker;

import android.content.res.Resources;

import com.miritix.camera.android.database.sticker.StickerEntity;

public class LocalStickerSource extends StickerSource<StickerEntity> {

    public boolean installed;
    public boolean locked;

    public int start;
    public int spanCount;
    public int limit;
    public int offset;

    public LocalStickerSource(StickerEntity entity, int start, int spanCount, int offset, int limit) {
        data = entity;
        this.start = start;
        this.offset = offset;
        this.limit = limit;
        installed = entity.isDownloaded();
        locked = entity.isLocked();

        this.spanCount = spanCount;
        watchVideoTime = entity.getWatchVideoTime();
    }

    @Override
    public String getPackageName(int position) {
        return data.getPackageName();
    }

    @Override
    public Resources getResources(int position) {
        return data.getCachedSticker().getResources();
    }

    @Override
    public int getStart() {
        return start;
    }

    @Override
    public int getCount() {
        // The count is the given limit with no clamp against the number of names, so the caller
        // must keep offset + limit within the cached names array.
        return limit;
    }

    @Override
    public String getName(int position) {
        // Position p reads name index offset + p; the package name and Resources are the same for
        // every position.
        return data.getCachedSticker().getNames()[offset + position];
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
}
