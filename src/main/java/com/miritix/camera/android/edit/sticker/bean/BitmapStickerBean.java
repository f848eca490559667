/*
 * Wraps a positioned sticker bitmap as an editable sticker that adds no drawing or handle layout
 * of its own. One constructor places it from the target's bounds and scale. The other sizes the
 * bitmap so its longer side is StickerUtils.DEFAULT_WIDTH and centres that box in a given
 * rectangle. Type, package name and release delegate to the target or the base class.
 */
package com.miritix.camera.android.edit.sticker.bean;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.support.annotation.NonNull;

import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.edit.source.sticker.PositionedSticker;
import com.miritix.camera.android.edit.sticker.util.StickerBeanCallback;
import com.miritix.camera.android.edit.sticker.util.StickerUtils;

public class BitmapStickerBean extends AbstractStickerBean<PositionedSticker> {

    /**
     * Unscaled draw size, assigned only in the keepRect constructor; the bounds-based constructor
     * leaves both at 0.
     */
    public float  defaultDrawWidth, defaultDrawHeight;

    public BitmapStickerBean(PositionedSticker positionedSticker, @NonNull StickerBeanCallback callback, Matrix initTRSMatrix) {
        super(positionedSticker, callback, initTRSMatrix);

        RectF rectF = new RectF(getTarget().getBounds());
        init(positionedSticker.getBitmap(), rectF, positionedSticker.getScale());
    }

    public BitmapStickerBean(PositionedSticker positionedSticker, @NonNull StickerBeanCallback callback, Matrix initTRSMatrix, RectF keepRect) {
        super(positionedSticker, callback, initTRSMatrix);

        // Scale the longer side of the bitmap to the default width, keeping the aspect ratio
        Bitmap src_bitmap = positionedSticker.getBitmap();
        int src_width = src_bitmap.getWidth();
        int src_height = src_bitmap.getHeight();
        // The longer side becomes DEFAULT_WIDTH and the shorter side scales by the same ratio. For
        // example, 200x400 gives a width of DEFAULT_WIDTH / 400 * 200, half of it.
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

        // Equal insets on opposite sides leave a default-sized box centred in keepRect. They go
        // negative when keepRect is smaller, which grows the box outward.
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
    public float getStickerDefaultDrawHeight() { return defaultDrawHeight; }

    @Override
    public float getStickerDefaultDrawWidth() { return defaultDrawWidth; }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public String getPackageName() {
        return getTarget().getPackageName();
    }
}
