/*
 * Holds the key, package name, bitmap and renderer type of one sticker, with a check that it can
 * still be used.
 */
package com.miritix.camera.android.edit.source.sticker;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.miritix.camera.android.edit.base.ResourceType;

public class StickerItem {
    public String key;
    public String packageName;
    public Bitmap bitmap;
    public ResourceType renderer;

    public StickerItem(String key, String packageName, Bitmap bitmap, ResourceType renderer) {
        this.key = key;
        this.packageName = packageName;
        this.bitmap = bitmap;
        this.renderer = renderer;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getPackageName() {
        return packageName;
    }

    public ResourceType getRenderer() {
        return renderer;
    }

    /**
     * Valid only when key and package name are non-empty, the bitmap exists and has not been
     * recycled, and a renderer is set; a recycled bitmap can no longer be drawn.
     */
    public boolean isValid() {
        return !(TextUtils.isEmpty(key) || TextUtils.isEmpty(packageName)
                || bitmap == null || bitmap.isRecycled() || renderer == null);
    }
}
