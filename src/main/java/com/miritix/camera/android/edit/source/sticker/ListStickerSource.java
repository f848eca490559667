/*
 * Serves one page of a sticker grid from a shared list of StickerPackage entries. Position p maps
 * to list index offset + p, and the page shows at most limit entries. Its items are always
 * reported as installed and unlocked.
 */
package com.miritix.camera.android.edit.source.sticker;

import android.content.res.Resources;

import java.util.List;

public class ListStickerSource extends StickerSource<List<StickerPackage>> {

    public int start;
    public int spanCount;
    public int limit;
    public int offset;

    public ListStickerSource(List<StickerPackage> list, int start, int spanCount, int offset, int limit) {
        data = list;
        this.start = start;
        this.offset = offset;
        this.limit = limit;
        this.spanCount = spanCount;
    }

    @Override
    public String getPackageName(int position) {
        // Positions are page-relative, and adding offset turns them into list indices; the same
        // mapping is used by getResources and getName.
        return data.get(offset + position).getPackageName();
    }

    @Override
    public Resources getResources(int position) {
        return data.get(offset + position).getResources();
    }

    @Override
    public int getStart() {
        return start;
    }

    @Override
    public int getCount() {
        // Clamps to what remains after offset, never below zero: with 12 entries, offset 10 and
        // limit 5 the count is min(max(2, 0), 5) = 2; with offset 15 it is 0.
        return Math.min(Math.max(data.size() - offset, 0), limit);
    }

    @Override
    public int getSpanCount() {
        return spanCount;
    }

    @Override
    public String getName(int position) {
        return data.get(offset + position).getName();
    }

    @Override
    public boolean isInstalled() {
        return true;
    }

    @Override
    public boolean isLocked() {
        return false;
    }
}
