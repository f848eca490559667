/*
 * Wraps a positioned sticker bitmap as an editable sticker whose handles can be drawn with an
 * accent-coloured fill paint. Either constructor places it. One uses the target's own bounds and
 * scale. The other sizes the bitmap so its longer side equals StickerUtils.DEFAULT_WIDTH and
 * centres that box inside a given rectangle. countOtherRect lays every function handle out around
 * the current rect. drawBound draws an outline, a shade or a subset of handles under the sticker's
 * rotation, chosen by selection, mode flags and the count argument.
 */
package com.miritix.camera.android.edit.sticker.bean;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.util.SparseArray;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.edit.source.sticker.PositionedSticker;
import com.miritix.camera.android.edit.sticker.function.StickerFunction;
import com.miritix.camera.android.edit.sticker.function.StickerFunctionLayout;
import com.miritix.camera.android.edit.sticker.util.StickerBeanCallback;
import com.miritix.camera.android.edit.sticker.util.StickerUtils;
import com.sq.magic.camera.R;

public class AccentPaintStickerBean extends AbstractStickerBean<PositionedSticker> {

    /**
     * Anti-aliased accent fill paint, used for the handle with key 1 when count is 3 and for every
     * kind 1 function in the full handle loop.
     */
    public Paint  paint;

    /**
     * Unscaled sticker size, assigned only by the keepRect constructor; after the bounds-based
     * constructor both stay at their default 0.
     */
    public float  defaultDrawWidth, defaultDrawHeight;

    public AccentPaintStickerBean(PositionedSticker positionedSticker, @NonNull StickerBeanCallback callback, Matrix initTRSMatrix) {
        super(positionedSticker, callback, initTRSMatrix);

        // A fresh RectF built from the target's bounds is handed to init, together with the
        // target's scale unchanged.
        RectF rectF = new RectF(getTarget().getBounds());

        init(positionedSticker.getBitmap(), rectF, positionedSticker.getScale());


        // Same setup as in the other constructor: anti-aliasing, bitmap filtering, accent colour
        // read from the application resources, and solid fill.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setColor(CameraApp.getApplication().getResources().getColor(R.color.colorAccent));
        paint.setStyle(Paint.Style.FILL);
    }

    public AccentPaintStickerBean(PositionedSticker positionedSticker, @NonNull StickerBeanCallback callback, Matrix initTRSMatrix, RectF keepRect) {
        super(positionedSticker, callback, initTRSMatrix);

        // Scale the longer side of the bitmap to the default width, keeping the aspect ratio
        Bitmap src_bitmap = positionedSticker.getBitmap();
        int src_width = src_bitmap.getWidth();
        int src_height = src_bitmap.getHeight();
        // The longer side becomes DEFAULT_WIDTH. The divisor is always the larger side, so it is
        // nonzero unless both sides are 0, which falls to the square branch. With float fields the
        // ratio stays fractional: a 300x200 bitmap gives a height of DEFAULT_WIDTH / 300 * 200,
        // two thirds of the width.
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

        // Half of the spare space on each axis. Shrinking keepRect by it on both sides gives a box
        // of exactly the default size with the same centre. For example, keepRect 0,0,1000,800 and
        // a 400x200 sticker give insets 300 and 300, so the rect is 300,300,700,500. A smaller
        // keepRect gives negative insets and the box extends past it, still centred.
        float add5 = (keepRect.width() - StickerWidth) / 2;
        float add10 = (keepRect.height() - StickerHeight) / 2;

        RectF rectF = new RectF(keepRect.left + add5, keepRect.top + add10, keepRect.right - add5, keepRect.bottom - add10);
        init(getTarget().getBitmap(), rectF, 0);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setColor(CameraApp.getApplication().getResources().getColor(R.color.colorAccent));
        paint.setStyle(Paint.Style.FILL);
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
    public void countOtherRect() {
        SparseArray<StickerFunction> stickerFunctions = getFunctions();
        // getRect() is read for each handle, so every handle is placed against the rect as it
        // stands at call time, with CIRCLE_SIZE as the handle size.
        for (int i = 0, j = stickerFunctions.size(); i < j; i++) {
            StickerFunction f = stickerFunctions.valueAt(i);
            StickerFunctionLayout.layout(f, getRect(), StickerUtils.CIRCLE_SIZE);
        }
    }

    @Override
    public void drawBound(Canvas canvas, int count, Paint line, Paint shadeFill) {

        RectF rect = getRect();
        int save = canvas.save();
        // Rotating about the rect centre turns the outline and handles with the sticker;
        // restoreToCount at the end removes the rotation for whatever draws next.
        canvas.rotate(getDegree(), rect.centerX(), rect.centerY());

        if (isSelected()) {

            // Shade only, with no handles, when warp mode has a nonzero active mode, when exactly
            // one of modes 4 and 1 is enabled, or in edit mode.
            if ((isDoodleWarpMode() && getActiveMode() != 0) || (isModeEnable(4) && !isModeEnable(1))
                    || (!isModeEnable(4) && isModeEnable(1)) || isEnterEditMode()) {
                canvas.drawRect(rect, shadeFill);
            } else {

                canvas.drawRect(rect, line);

                // count selects the handles. SparseArray.get looks up by key, not index, and
                // returns null for an absent key, so keys 1 and 3 to 6 must exist when these
                // counts occur.
                if (count == 3) {

                    getFunctions().get(1).draw(canvas, paint);

                } else if (count == 7 || count == 8) {

                    getFunctions().get(3).draw(canvas, mCacheIntRect);
                    getFunctions().get(4).draw(canvas, mCacheIntRect);

                } else if (count == 9 || count == 10) {

                    getFunctions().get(5).draw(canvas, mCacheIntRect);
                    getFunctions().get(6).draw(canvas, mCacheIntRect);

                } else {
                    // Any other count draws every handle: kind 1 handles with the accent paint,
                    // the rest with the cached int rect.
                    for (int i = 0, j = getFunctions().size(); i < j; i++) {
                        StickerFunction f = mFunctions.valueAt(i);
                        if (f.getKind() == 1) {
                            f.draw(canvas, paint);
                        } else {
                            f.draw(canvas, mCacheIntRect);
                        }
                    }
                }

            }
        }
        canvas.restoreToCount(save);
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
