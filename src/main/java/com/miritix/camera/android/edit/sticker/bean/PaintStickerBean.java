/*
 * Wraps a positioned sticker bitmap as an editable sticker with an accent-coloured fill paint for
 * some of its handles. It is placed either from the target's bounds and scale, or by fitting the
 * bitmap's longer side to StickerUtils.DEFAULT_WIDTH and centring that box in a given rectangle.
 * countOtherRect positions each function handle around the current rect. drawBound then draws,
 * rotated with the sticker, a shade or an outline plus the handles picked by selection, mode flags
 * and count.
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

public class PaintStickerBean extends AbstractStickerBean<PositionedSticker> {

    /**
     * Accent fill paint used for key 1 when count is 3 and for kind 1 functions when all handles
     * are drawn; the other handles take the cached int rect.
     */
    public Paint  paint;

    /**
     * Unscaled sticker size, written only in the keepRect constructor; after the bounds-based
     * constructor both remain 0.
     */
    public float  defaultDrawWidth, defaultDrawHeight;

    public PaintStickerBean(PositionedSticker positionedSticker, @NonNull StickerBeanCallback callback, Matrix initTRSMatrix) {
        super(positionedSticker, callback, initTRSMatrix);

        // init receives a new RectF copied from the target's bounds and the target's own scale.
        RectF rectF = new RectF(getTarget().getBounds());

        init(positionedSticker.getBitmap(), rectF, positionedSticker.getScale());


        // Anti-aliasing plus bitmap filtering, accent colour from the application resources, solid
        // fill; the same setup is repeated in the other constructor.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setColor(CameraApp.getApplication().getResources().getColor(R.color.colorAccent));
        paint.setStyle(Paint.Style.FILL);
    }

    public PaintStickerBean(PositionedSticker positionedSticker, @NonNull StickerBeanCallback callback, Matrix initTRSMatrix, RectF keepRect) {
        super(positionedSticker, callback, initTRSMatrix);

        // Scale the longer side of the bitmap to the default width, keeping the aspect ratio
        Bitmap src_bitmap = positionedSticker.getBitmap();
        int src_width = src_bitmap.getWidth();
        int src_height = src_bitmap.getHeight();
        // The larger side is always the divisor, so a zero side never divides unless both are 0,
        // and that case takes the square branch. Example: 200x400 gives a width of DEFAULT_WIDTH /
        // 400 * 200, half the height, kept fractional by the float field.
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

        // Insetting keepRect by half the spare room on every side yields a default-sized box
        // sharing its centre. For example, keepRect 0,0,600,600 with a 400x200 sticker gives
        // insets 100 and 200, so the rect is 100,200,500,400. Negative insets, from a smaller
        // keepRect, enlarge the box.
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
        // Each handle is laid out against getRect() with CIRCLE_SIZE, so handle positions match
        // the rect at the moment of the call.
        for (int i = 0, j = stickerFunctions.size(); i < j; i++) {
            StickerFunction f = stickerFunctions.valueAt(i);
            StickerFunctionLayout.layout(f, getRect(), StickerUtils.CIRCLE_SIZE);
        }
    }

    @Override
    public void drawBound(Canvas canvas, int count, Paint line, Paint shadeFill) {

        RectF rect = getRect();
        int save = canvas.save();
        // Drawing under a rotation about the rect centre keeps the outline and handles aligned
        // with the sticker; restoreToCount restores the canvas for later drawing.
        canvas.rotate(getDegree(), rect.centerX(), rect.centerY());

        if (isSelected()) {

            // The shade replaces handles when warp mode has a nonzero active mode, when only one
            // of modes 4 and 1 is enabled, or while in edit mode.
            if ((isDoodleWarpMode() && getActiveMode() != 0) || (isModeEnable(4) && !isModeEnable(1))
                    || (!isModeEnable(4) && isModeEnable(1)) || isEnterEditMode()) {
                canvas.drawRect(rect, shadeFill);
            } else {

                canvas.drawRect(rect, line);

                // Handles shown per count: 3 shows key 1 with the paint, 7 or 8 shows keys 3 and
                // 4, 9 or 10 shows keys 5 and 6. These are key lookups, and SparseArray.get yields
                // null for a key that is absent.
                if (count == 3) {

                    getFunctions().get(1).draw(canvas, paint);

                } else if (count == 7 || count == 8) {

                    getFunctions().get(3).draw(canvas, mCacheIntRect);
                    getFunctions().get(4).draw(canvas, mCacheIntRect);

                } else if (count == 9 || count == 10) {

                    getFunctions().get(5).draw(canvas, mCacheIntRect);
                    getFunctions().get(6).draw(canvas, mCacheIntRect);

                } else {
                    // Fallback for any other count: every handle is drawn, with kind 1 getting the
                    // paint and the others the cached int rect.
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
