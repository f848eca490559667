/*
 * Defines the page contract that sticker grids read: per-position name, package and Resources,
 * plus page-wide start, count, span count, installed and locked flags. Subclasses fill data and
 * watchVideoTime.
 */
package com.miritix.camera.android.edit.source.sticker;

import android.content.res.Resources;

public abstract class StickerSource<T> {

    public T data;
    public String watchVideoTime;


    public T getData() {
        return data;
    }

    public abstract String getPackageName(int position);

    public abstract Resources getResources(int position);

    public abstract int getStart();

    public abstract int getCount();

    public abstract String getName(int position);

    public abstract boolean isInstalled();

    public abstract boolean isLocked();

    public abstract int getSpanCount();

    public String getWatchVideoTime() {
        return watchVideoTime;
    }
}
