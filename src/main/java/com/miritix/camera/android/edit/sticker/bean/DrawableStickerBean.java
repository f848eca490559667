/*
 * Wraps a sticker item's bitmap as an editable sticker, sized so its longer side is
 * StickerUtils.DEFAULT_WIDTH and centred in a given rectangle. This happens both at construction
 * and later through fitInRect. drawBound draws, under the sticker's rotation, either a shaded rect
 * or an outline plus a subset of function handles, chosen by selection, mode flags and the count
 * argument. It holds no paint of its own and draws every handle with the cached int rect.
 */
package com.miritix.camera.android.edit.sticker.bean;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;

import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.edit.source.sticker.StickerItem;
import com.miritix.camera.android.edit.sticker.function.StickerFunction;
import com.miritix.camera.android.edit.sticker.util.StickerBeanCallback;
import com.miritix.camera.android.edit.sticker.util.StickerUtils;

public class DrawableStickerBean extends AbstractStickerBean<StickerItem> {

    /**
     * Unscaled draw size, fixed once in the constructor and reused by fitInRect without being
     * recomputed.
     */
    public float defaultDrawWidth, defaultDrawHeight;

    public DrawableStickerBean(StickerItem stickerItem, @NonNull StickerBeanCallback callback, Matrix initTRSMatrix, RectF keepRect) {
        super(stickerItem, callback, initTRSMatrix);


        // Scale the longer side of the bitmap to the default width, keeping the aspect ratio
        Bitmap src_bitmap = stickerItem.getBitmap();
        int src_width = src_bitmap.getWidth();
        int src_height = src_bitmap.getHeight();
        // The divisor is the longer side, so there is no division by zero unless both sides are 0.
        // That case falls to the square branch and gives DEFAULT_WIDTH on both sides.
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

        // Half the spare room per axis. For example, keepRect 0,0,1000,800 with a 400x200 sticker
        // gives insets 300 and 300, so the rect is 300,300,700,500: same size, same centre.
        float insetX = (keepRect.width() - StickerWidth) / 2;
        float insetY = (keepRect.height() - StickerHeight) / 2;

        RectF rectF = new RectF(keepRect.left + insetX, keepRect.top + insetY, keepRect.right - insetX, keepRect.bottom - insetY);
        init(getTarget().getBitmap(), rectF, 0);
    }

    /**
     * Re-centres the sticker in a new rectangle using the stored default size. It repeats the
     * constructor's inset arithmetic and calls init again with the target bitmap and a 0 third
     * argument.
     */
    public void fitInRect(RectF keepRect) {

        float StickerWidth = getStickerDefaultDrawWidth();
        float StickerHeight = getStickerDefaultDrawHeight();

        float insetX = (keepRect.width() - StickerWidth) / 2;
        float insetY = (keepRect.height() - StickerHeight) / 2;

        RectF rectF = new RectF(keepRect.left + insetX, keepRect.top + insetY, keepRect.right - insetX, keepRect.bottom - insetY);
        init(getTarget().getBitmap(), rectF, 0);
    }

    @Override
    public void drawBound(Canvas canvas, int count, Paint line, Paint shadeFill) {
        RectF rect = getRect();
        int save = canvas.save();
        // Rotation about the rect centre makes the outline and handles follow the sticker's angle;
        // restoreToCount undoes it before returning.
        canvas.rotate(getDegree(), rect.centerX(), rect.centerY());

        if (isSelected()) {

            // Shaded with no handles when warp mode has a nonzero active mode, when exactly one of
            // modes 4 and 1 is on, or in edit mode.
            if (isDoodleWarpMode() && getActiveMode() != 0 || isModeEnable(4) && !isModeEnable(1)
                    || !isModeEnable(4) && isModeEnable(1) || isEnterEditMode()) {
                canvas.drawRect(rect, shadeFill);
            } else {

                canvas.drawRect(rect, line);

                // Handle keys by count: 3 draws key 1, 7 or 8 draws keys 3 and 4, 9 or 10 draws
                // keys 5 and 6, and any other count draws all. SparseArray.get returns null for an
                // absent key.
                if (count == 3) {

                    getFunctions().get(1).draw(canvas, mCacheIntRect);

                } else if (count == 7 || count == 8) {

                    getFunctions().get(3).draw(canvas, mCacheIntRect);
                    getFunctions().get(4).draw(canvas, mCacheIntRect);

                } else if (count == 9 || count == 10) {

                    getFunctions().get(5).draw(canvas, mCacheIntRect);
                    getFunctions().get(6).draw(canvas, mCacheIntRect);

                } else {
                    for (int i = 0, j = getFunctions().size(); i < j; i++) {
                        StickerFunction f = mFunctions.valueAt(i);
                        f.draw(canvas, mCacheIntRect);
                    }
                }

            }


        }
        canvas.restoreToCount(save);
    }

    @Override
    public float getStickerDefaultDrawWidth() {
        return defaultDrawWidth;
    }

    @Override
    public float getStickerDefaultDrawHeight() {
        return defaultDrawHeight;
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public ResourceType getType() {
        return getTarget().getRenderer();
    }

    @Override
    public int getKey() {
        return hashCode();
    }

    @Override
    public String getPackageName() {
        return getTarget().getPackageName();
    }
}
