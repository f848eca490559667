/*
 * Extends a sticker item with a placement rectangle and a scale factor. The four-argument
 * constructor leaves bounds null and scale 0, so readers must check bounds before using them.
 */
package com.miritix.camera.android.edit.source.sticker;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.miritix.camera.android.edit.base.ResourceType;

/**
 * 自带坐标信息的贴纸项
 */
public class PositionedSticker extends StickerItem {

    public RectF bounds;
    public float scale;

    public PositionedSticker(String key, String packageName, Bitmap bitmap, ResourceType renderer) {
        super(key, packageName, bitmap, renderer);
    }

    public PositionedSticker(String key, String packageName, Bitmap bitmap,
                             ResourceType renderer, RectF bounds, float scale){
        super(key, packageName, bitmap, renderer);
        this.bounds = bounds;
        this.scale = scale;
    }

    public RectF getBounds() {
        return bounds;
    }

    public float getScale() {
        return scale;
    }
}
