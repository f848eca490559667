/*
 * Draws the photo scaled to fit the view with the stickers over it, and turns touches into sticker
 * edits. imageMatrix maps bitmap pixels to view pixels and is shared with every bean, so
 * updateImageMatrix must run whenever the bitmap or the view size changes. The list order is the
 * draw order. currentSticker and selectMode carry the state of one gesture from down to up. Every
 * change of selection goes through selectSticker, and changes to the set of stickers tell the
 * listener of visibility.
 */
package com.miritix.camera.android.edit.sticker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.edit.source.sticker.StickerItem;
import com.miritix.camera.android.edit.sticker.bean.AbstractStickerBean;
import com.miritix.camera.android.edit.sticker.bean.ImageStickerBean;
import com.miritix.camera.android.edit.sticker.function.ChangeColorHelper;
import com.miritix.camera.android.edit.sticker.function.FunctionRegistry;
import com.miritix.camera.android.edit.sticker.function.SegmentRegistry;
import com.miritix.camera.android.edit.sticker.util.HandlerStickerListener;
import com.miritix.camera.android.edit.sticker.util.StickerBeanCallback;
import com.miritix.camera.android.edit.sticker.util.StickerBeanList;
import com.miritix.camera.android.edit.sticker.util.StickerOperationListener;
import com.sq.magic.camera.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows the photo fitted in the view with the sticker beans over it. A touch on the selected
 * sticker's handles deletes, rotates and scales it or drags an edge; a touch on a sticker selects
 * and moves it. getFinalBitmap draws the stickers onto the photo at its own size.
 */
public class StickerEditView extends View implements StickerBeanCallback {

    protected Bitmap srcBitmap;
    /**
     * Maps bitmap pixels to view pixels. Beans receive this same object when they are created, so
     * it is changed in place with set rather than replaced.
     */
    protected final Matrix imageMatrix = new Matrix();
    /**
     * The photo's rect in view coordinates. Before layout it is the bitmap's own bounds, and it is
     * empty when there is no photo.
     */
    protected final RectF imageRect = new RectF();
    protected final StickerBeanList stickers = new StickerBeanList();
    protected AbstractStickerBean currentSticker;
    protected StickerOperationListener listener;
    protected final SegmentRegistry warpRegistry = new SegmentRegistry();
    protected final ChangeColorHelper colorHelper = new ChangeColorHelper();
    protected final Map<ResourceType, Integer> editModes = new HashMap<>();
    /**
     * The handle or action chosen on the last down, which the moves use; it is MODE_NONE between
     * gestures.
     */
    protected int selectMode = FunctionRegistry.MODE_NONE;
    protected boolean showOriginal;
    protected boolean hasPopView;
    /**
     * Touch point of the previous event, so each move applies only the change since the last
     * event.
     */
    private float lastX;
    private float lastY;
    /**
     * Scratch matrix handed to the beans when the image matrix changes.
     */
    private final Matrix cacheMatrix = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public StickerEditView(Context context) {
        this(context, null);
    }

    public StickerEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dashPaint.setColor(Color.WHITE);
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setStrokeWidth(2);
        // Dashes of 10 pixels with gaps of 6.
        dashPaint.setPathEffect(new DashPathEffect(new float[] { 10, 6 }, 0));
        shadePaint.setColor(0x33FFFFFF);
        shadePaint.setStyle(Paint.Style.FILL);
    }

    public void setImageBitmap(Bitmap bitmap) {
        srcBitmap = bitmap;
        // Refits the photo to the view before redrawing. Before layout this only records the
        // bitmap's bounds, and onSizeChanged fits it later.
        updateImageMatrix();
        invalidate();
    }

    public Bitmap getImageBitmap() {
        return srcBitmap;
    }

    /**
     * Listener callbacks run on the main thread, after the change that caused them.
     */
    public void setListener(StickerOperationListener listener) {
        // Beans keep the wrapped listener too, so the view and the beans report through the same
        // object; null clears it everywhere.
        this.listener = listener == null ? null : new HandlerStickerListener(new Handler(Looper.getMainLooper()), listener);
        for (AbstractStickerBean bean : stickers) {
            bean.setEditStickerListener(this.listener);
        }
    }

    public AbstractStickerBean getCurrentSticker() {
        return currentSticker;
    }

    public StickerBeanList getStickers() {
        return stickers;
    }

    public void addNormalSticker(String name, String packageName, Bitmap bitmap, boolean select) {
        addSticker(name, packageName, bitmap, ResourceType.NORMAL_STICKER, select);
    }

    /**
     * Puts the sticker in place of those of the same type; with keepState the new one takes the
     * replaced one's place, size, rotation and alpha. A null bitmap only removes them.
     */
    public void addReplaceSticker(String name, String packageName, Bitmap bitmap, ResourceType type, boolean select, boolean keepState) {
        RectF keptRect = null;
        float keptDegree = 0;
        int keptAlpha = 100;
        // Walks from the end, so removing an entry does not shift those still to be visited. The
        // first match, the topmost of the type, supplies the kept rect, rotation and alpha.
        for (int i = stickers.size() - 1; i >= 0; i--) {
            AbstractStickerBean bean = stickers.get(i);
            if (bean.getType() == type) {
                if (keptRect == null) {
                    keptRect = new RectF(bean.getRect());
                    keptDegree = bean.getDegree();
                    keptAlpha = bean.getAlphaProgress();
                }
                // Deselects first, so the listener hears of the deselection before the bean leaves
                // the list.
                if (bean == currentSticker) {
                    selectSticker(null);
                }
                stickers.remove(bean);
            }
        }
        invalidate();
        AbstractStickerBean bean = addSticker(name, packageName, bitmap, type, select);
        // addSticker reports visibility itself when it adds. When the call only removed stickers,
        // the listener is told here whether anything is left.
        if (bean == null && keptRect != null && listener != null) {
            listener.onVisibilityChanged(!stickers.isEmpty());
        }
        if (bean != null && keptRect != null && keepState) {
            // Re-initialises the new bean with its own bitmap in the old rect and rotation, so a
            // new template or edited text keeps the user's placement.
            bean.init(bean.getOriginalBitmap(), keptRect, keptDegree);
            bean.setAlpha(keptAlpha);
        }
    }

    protected AbstractStickerBean addSticker(String name, String packageName, Bitmap bitmap, ResourceType type, boolean select) {
        if (bitmap == null) {
            return null;
        }
        StickerItem item = new StickerItem(name, packageName, bitmap, type);
        // Each bean gets this view as its redraw callback, the shared image matrix and the area it
        // should be placed within.
        AbstractStickerBean bean = new ImageStickerBean(item, this, imageMatrix, getKeepRect());
        bean.setImageWarpHelper(warpRegistry);
        bean.setChangeColorHelper(colorHelper);
        bean.setEditStickerListener(listener);
        // Applies edit modes stored by enableEditMode, so stickers added later get the same modes.
        Integer mode = editModes.get(type);
        if (mode != null) {
            bean.enableEditMode(mode);
        }
        // Appended last, so it is drawn on top and found first by findSticker.
        stickers.add(bean);
        if (select) {
            selectSticker(bean);
        }
        if (listener != null) {
            listener.onVisibilityChanged(true);
        }
        invalidate();
        return bean;
    }

    public void deleteSticker(AbstractStickerBean bean) {
        if (bean == currentSticker) {
            selectSticker(null);
        }
        stickers.remove(bean);
        if (listener != null) {
            listener.onVisibilityChanged(!stickers.isEmpty());
        }
        invalidate();
    }

    public void deleteAllSticker() {
        selectSticker(null);
        // Removes from the front until the list is empty, after deselecting so no selection
        // callback refers to a removed bean.
        while (!stickers.isEmpty()) {
            stickers.removeFirst();
        }
        if (listener != null) {
            listener.onVisibilityChanged(false);
        }
        invalidate();
    }

    /**
     * Edit mode bits (AbstractStickerBean: 1 doodle, 2 adjust, 4 warp, 8 recolour) for the stickers
     * of a type, now and when added later.
     */
    public void enableEditMode(ResourceType type, int mode) {
        editModes.put(type, mode);
        for (AbstractStickerBean bean : stickers) {
            if (bean.getType() == type) {
                bean.enableEditMode(mode);
            }
        }
    }

    public void setAlphaProgress(ResourceType type, int progress) {
        for (AbstractStickerBean bean : stickers) {
            if (bean.getType() == type) {
                bean.setAlpha(progress);
            }
        }
    }

    /**
     * The photo at its own size with every sticker drawn on it; null without a photo.
     */
    public Bitmap getFinalBitmap() {
        if (srcBitmap == null) {
            return null;
        }
        // Works on a mutable ARGB_8888 copy, so the photo shown on screen stays unchanged.
        Bitmap result = srcBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        Matrix toBitmap = new Matrix();
        // Stickers live in view coordinates, and the inverse matrix maps them back to bitmap
        // pixels. With a 2000 by 1000 photo in a 1000 by 1000 view, the scale is 0.5 and the photo
        // starts 250 down, so view point (500,500) lands on bitmap pixel (1000,500).
        imageMatrix.invert(toBitmap);
        canvas.concat(toBitmap);
        for (AbstractStickerBean bean : stickers) {
            boolean bounds = bean.isEnableDrawBounds();
            // Turns the frame off for the export and restores each bean's own setting afterwards,
            // so the screen looks the same.
            bean.enableDrawBounds(false);
            bean.draw(canvas, imageRect, imageRect, FunctionRegistry.MODE_NONE, dashPaint, shadePaint);
            bean.enableDrawBounds(bounds);
        }
        return result;
    }

    /**
     * Removes the stickers and their edit state when the panel is left; the photo stays. The
     * listener is not told, as its panel is going away.
     */
    public void reset() {
        selectSticker(null);
        while (!stickers.isEmpty()) {
            stickers.removeFirst();
        }
        // Edit modes are cleared too, so stickers added after a reset start with none until
        // enableEditMode is called again.
        editModes.clear();
        showOriginal = false;
    }

    /**
     * While the sticker panel covers the bottom of the view, new stickers are centred above it.
     */
    public void setHasPopView(boolean hasPopView) {
        this.hasPopView = hasPopView;
    }

    public void showOriginalBitmap() {
        showOriginal = true;
        invalidate();
    }

    public void showEffect() {
        showOriginal = false;
        invalidate();
    }

    @Override
    public void accept(AbstractStickerBean bean) {
        invalidate();
    }

    protected void selectSticker(AbstractStickerBean bean) {
        // Returns early when nothing changes, so there are no duplicate callbacks or redraws.
        if (bean == currentSticker) {
            return;
        }
        AbstractStickerBean previous = currentSticker;
        if (previous != null) {
            previous.setSelected(false);
        }
        currentSticker = bean;
        if (bean != null) {
            bean.setSelected(true);
        }
        // Callbacks come in a fixed order: deselection of the old bean, selection of the new one,
        // then whether any sticker is selected.
        if (listener != null) {
            if (previous != null) {
                listener.onStickerDeselected(previous);
            }
            if (bean != null) {
                listener.onStickerSelected(bean);
            }
            listener.onSelectionChanged(bean != null);
        }
        invalidate();
    }

    protected RectF getKeepRect() {
        RectF keepRect = new RectF(imageRect);
        if (hasPopView) {
            // Example: a view height of 1600 and a panel height of 500 give 1100. With the photo
            // spanning 200 to 1400, the keep rect ends at 1100. If the line falls outside the
            // photo, the rect stays the photo's.
            float visibleBottom = getHeight() - getResources().getDimensionPixelSize(R.dimen.edit_sticker_pannel_height);
            if (visibleBottom > keepRect.top && visibleBottom < keepRect.bottom) {
                keepRect.bottom = visibleBottom;
            }
        }
        return keepRect;
    }

    /**
     * Fits the photo centred in the view; stickers follow the change of the photo's place.
     */
    protected void updateImageMatrix() {
        Matrix matrix = new Matrix();
        // Before layout the view has no size, so the matrix stays identity and imageRect is the
        // bitmap's bounds until onSizeChanged fits it.
        if (srcBitmap != null && getWidth() > 0 && getHeight() > 0) {
            RectF bitmapRect = new RectF(0, 0, srcBitmap.getWidth(), srcBitmap.getHeight());
            // CENTER keeps the aspect ratio: a 2000 by 1000 photo in a 1000 by 1000 view scales by
            // 0.5 and gets imageRect (0,250,1000,750).
            matrix.setRectToRect(bitmapRect, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
            matrix.mapRect(imageRect, bitmapRect);
        } else if (srcBitmap != null) {
            imageRect.set(0, 0, srcBitmap.getWidth(), srcBitmap.getHeight());
        } else {
            imageRect.setEmpty();
        }
        // Only a real change is passed on to the beans, so refitting with the same geometry leaves
        // them untouched.
        if (!matrix.equals(imageMatrix)) {
            imageMatrix.set(matrix);
            for (AbstractStickerBean bean : stickers) {
                bean.dealImageScaleMove(imageMatrix, cacheMatrix);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateImageMatrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (srcBitmap != null) {
            canvas.drawBitmap(srcBitmap, imageMatrix, bitmapPaint);
        }
        // Compare mode shows only the photo.
        if (showOriginal) {
            return;
        }
        for (AbstractStickerBean bean : stickers) {
            // Only the selected sticker is drawn with the gesture's selectMode; the others get
            // MODE_NONE.
            bean.draw(canvas, imageRect, imageRect, bean == currentSticker ? selectMode : FunctionRegistry.MODE_NONE, dashPaint, shadePaint);
        }
    }

    /**
     * The topmost sticker under the point: the selected one anywhere in its frame, others only
     * where they have visible pixels.
     */
    protected AbstractStickerBean findSticker(float x, float y) {
        // Checked before the list, so the selected sticker wins over one drawn above it.
        if (currentSticker != null) {
            float[] point = currentSticker.getBeforeRotationPoints(x, y);
            if (currentSticker.inRect(point[0], point[1])) {
                return currentSticker;
            }
        }
        // Searches from the end of the list, which onDraw paints last, so the sticker on top wins.
        for (int i = stickers.size() - 1; i >= 0; i--) {
            AbstractStickerBean bean = stickers.get(i);
            float[] point = bean.getBeforeRotationPoints(x, y);
            if (bean.inRect(point[0], point[1]) && bean.hasContent(point[0], point[1])) {
                return bean;
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            // A down first tries the selected sticker's handles, in its unrotated frame. Only if
            // none is hit does it select whatever lies under the finger, or deselect on empty
            // space.
            selectMode = FunctionRegistry.MODE_NONE;
            if (currentSticker != null) {
                float[] point = currentSticker.getBeforeRotationPoints(x, y);
                selectMode = currentSticker.getSelectMode(point[0], point[1], FunctionRegistry.MODE_NONE);
            }
            if (selectMode == FunctionRegistry.MODE_NONE) {
                AbstractStickerBean touched = findSticker(x, y);
                selectSticker(touched);
                if (touched != null) {
                    // A fresh hit starts a move. A miss clears the selection, so later moves do
                    // nothing.
                    selectMode = FunctionRegistry.MODE_MOVE;
                }
            }
            if (currentSticker != null) {
                currentSticker.setTouching(true);
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (currentSticker != null) {
                dragSticker(currentSticker, x, y);
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (currentSticker != null) {
                AbstractStickerBean bean = currentSticker;
                bean.setTouching(false);
                // The delete handle acts on release, and only if the finger is still on it, so
                // sliding off cancels the delete.
                if (selectMode == FunctionRegistry.MODE_DELETE) {
                    float[] point = bean.getBeforeRotationPoints(x, y);
                    if (bean.getSelectMode(point[0], point[1], FunctionRegistry.MODE_NONE) == FunctionRegistry.MODE_DELETE) {
                        deleteSticker(bean);
                    }
                } else if (bean.needEnsureMiniWidth()) {
                    bean.ensureMiniWidth();
                }
            }
            selectMode = FunctionRegistry.MODE_NONE;
            break;
        default:
            break;
        }
        // Stored on every event, down included, so the first move measures from the down point.
        lastX = x;
        lastY = y;
        invalidate();
        // Always consumes the event, so the view receives the whole gesture.
        return true;
    }

    private void dragSticker(AbstractStickerBean bean, float x, float y) {
        switch (selectMode) {
        case FunctionRegistry.MODE_MOVE:
            bean.move(x - lastX, y - lastY);
            break;
        case FunctionRegistry.MODE_ROTATE_SCALE: {
            float before = bean.getRect().width();
            // Reports the width ratio after the step: going from 200 to 300 pixels gives 1.5. A
            // zero starting width is skipped to avoid division by zero.
            bean.dealCurScaleAndRotation(lastX, lastY, x, y);
            if (listener != null && before > 0) {
                listener.onScaleChanged(bean.getRect().width() / before);
            }
            break;
        }
        case FunctionRegistry.MODE_LEFT:
        case FunctionRegistry.MODE_RIGHT:
        case FunctionRegistry.MODE_TOP:
        case FunctionRegistry.MODE_BOTTOM: {
            // The drag measured along the sticker's own axes.
            float[] from = bean.getBeforeRotationPoints(lastX, lastY);
            float[] to = bean.getBeforeRotationPoints(x, y);
            if (selectMode == FunctionRegistry.MODE_LEFT || selectMode == FunctionRegistry.MODE_RIGHT) {
                // The boolean picks the left or top edge, and the delta is the drag along the
                // sticker's x or y axis.
                bean.operationX(selectMode == FunctionRegistry.MODE_LEFT, to[0] - from[0]);
            } else {
                bean.operationY(selectMode == FunctionRegistry.MODE_TOP, to[1] - from[1]);
            }
            break;
        }
        default:
            break;
        }
    }
}
