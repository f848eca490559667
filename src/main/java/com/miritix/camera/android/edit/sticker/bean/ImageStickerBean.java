/*
 * Wraps a sticker item's bitmap as an editable sticker whose default size fits the bitmap's longer
 * side to StickerUtils.DEFAULT_WIDTH, placed centred in a given rectangle. Everything else
 * delegates to the target or the base class.
 */
package com.miritix.camera.android.edit.sticker.bean;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.support.annotation.NonNull;

import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.edit.source.sticker.StickerItem;
import com.miritix.camera.android.edit.sticker.util.StickerBeanCallback;
import com.miritix.camera.android.edit.sticker.util.StickerUtils;

public class ImageStickerBean extends AbstractStickerBean<StickerItem>{

    /**
     * Set once in the constructor, then read back through getStickerDefaultDrawWidth and
     * getStickerDefaultDrawHeight for centring.
     */
    public float defaultDrawWidth, defaultDrawHeight;

    public ImageStickerBean(StickerItem stickerItem, @NonNull StickerBeanCallback callback, Matrix initTRSMatrix, RectF keepRect) {
        super(stickerItem, callback, initTRSMatrix);

        // Scale the longer side of the bitmap to the default width, keeping the aspect ratio
        Bitmap src_bitmap = stickerItem.getBitmap();
        int src_width = src_bitmap.getWidth();
        int src_height = src_bitmap.getHeight();
        // A square bitmap takes the else branch and gets DEFAULT_WIDTH on both sides. A 300x200
        // bitmap gets a height two thirds of DEFAULT_WIDTH.
        if(src_width > src_height) {
            defaultDrawWidth = StickerUtils.DEFAULT_WIDTH;
            defaultDrawHeight = defaultDrawWidth / src_width * src_height;
        } else if (src_width < src_height) {
            defaultDrawHeight = StickerUtils.DEFAULT_WIDTH;
            defaultDrawWidth = defaultDrawHeight / src_height * src_width;
        } else {
            defaultDrawHeight = defaultDrawWidth = StickerUtils.DEFAULT_WIDTH;
        }

        float StickerWidth = getStickerDefaultDrawWidth();
        float StickerHeight = getStickerDefaultDrawHeight();

        // Equal insets on opposite sides keep keepRect's centre. For example, keepRect 0,0,500,500
        // and a 300x150 sticker give insets 100 and 175, so the rect is 100,175,400,325.
        float add5 = (keepRect.width() - StickerWidth) / 2;
        float add10 = (keepRect.height() - StickerHeight) / 2;

        RectF rectF = new RectF(keepRect.left + add5, keepRect.top + add10, keepRect.right - add5, keepRect.bottom - add10);
        init(getTarget().getBitmap(), rectF, 0);
    }

    @Override
    public int getKey() {
        return hashCode();
    }

    @Override
    public ResourceType getType() {
        return getTarget().getRenderer();
    }

    @Override
    public float getStickerDefaultDrawHeight() {
        return defaultDrawHeight;
    }

    @Override
    public float getStickerDefaultDrawWidth() {
        return defaultDrawWidth;
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public String getPackageName() {
        return getTarget().getPackageName();
    }
}
