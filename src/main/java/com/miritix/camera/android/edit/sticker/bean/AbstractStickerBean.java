/*
 * Models one editable sticker: a bitmap placed in a screen rectangle with a rotation angle and
 * horizontal or vertical flip factors, plus the touch, scale and move operations that change them.
 * Edit modes are bit flags in mEditMode: 1 drives the doodle helper, 2 the adjust helper, 4 the
 * image warp helper and 8 the colour helper, and 1 and 4 together form a combined mode coordinated
 * by a StrokeController. Touch and slider calls feed the active helpers and publish their results
 * through setCurrentBitmap. save bakes the results into the original bitmap, while cancel keeps
 * the original bitmap as it was. draw renders the current or original bitmap with the rotation and
 * flip, and invalidate reports each visible change to the observer.
 */
package com.miritix.camera.android.edit.sticker.bean;

import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.SparseArray;

import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.edit.sticker.function.AdjustHelper;
import com.miritix.camera.android.edit.sticker.function.BrushStroker;
import com.miritix.camera.android.edit.sticker.function.ChangeColorHelper;
import com.miritix.camera.android.edit.sticker.function.EdgeOperator;
import com.miritix.camera.android.edit.sticker.function.FunctionRegistry;
import com.miritix.camera.android.edit.sticker.function.SegmentRegistry;
import com.miritix.camera.android.edit.sticker.function.StickerFunction;
import com.miritix.camera.android.edit.sticker.function.StrokeController;
import com.miritix.camera.android.edit.sticker.util.StickerBeanCallback;
import com.miritix.camera.android.edit.sticker.util.StickerOperationListener;
import com.miritix.camera.android.edit.sticker.util.StickerUtils;
import com.miritix.camera.android.edit.sticker.view.StickerEditView;
import com.miritix.camera.android.util.AsyncTask;
import com.miritix.camera.android.util.MathUtil;

/**
 * T is an opaque target object the sticker carries for its owner. Subclasses supply the package
 * name and the default draw width and height.
 */
public abstract class AbstractStickerBean<T> {
    /**
     * Flip animation length in milliseconds, as passed to ObjectAnimator.setDuration.
     */
    public static final int        FLIP_DURATION         = 300;
    /**
     * Receives accept(this) from invalidate whenever the sticker needs to be redrawn.
     */
    public StickerBeanCallback     mObserver;

    public abstract String getPackageName();

    public abstract float getStickerDefaultDrawWidth();

    /**
     * When null, getCurrentBitmap falls back to mOriginalBitmap, so setting this to null shows the
     * unedited image.
     */
    public Bitmap                  mCurrentBitmap;
    public Bitmap                  mOriginalBitmap;
    /**
     * Bit set of edit modes 1, 2, 4 and 8. Each bit is added by enableEditMode and cleared by
     * disableEditMode.
     */
    public int                     mEditMode;
    public boolean                 mShowOriginalBitmap;
    /**
     * The X and Y flags pick which edge operationX and operationY move; setTouching clears both.
     */
    public boolean                 mCurrentHasChangeX    = false;
    public boolean                 mCurrentHasChangeY    = false;
    public RectF                   mRect;
    /**
     * Scale factors used by getFlipMatrix. flip animates them between 1 and -1 through
     * setFlipVertical and setFlipHorizontal.
     */
    public float                   mFlipVertical         = 1.0f;
    public float                   mFlipHorizontal       = 1.0f;
    /**
     * Flip counters kept modulo 360. A value of 180 means an odd number of flips, and
     * hasFlipHorizontal and hasFlipVertical read it this way.
     */
    public int                     mDegreeX              = 0;
    public int                     mDegreeY              = 0;

    public boolean                 mIsTouch;
    public float                   mDegree;

    /**
     * Records which side of the combined doodle and warp mode is in use (1 or 4). It is set by
     * switchToMode and reset to 0 by save and cancel.
     */
    public int                     mActiveMode;
    /**
     * Button functions keyed by id, built lazily by getFunctions. Each holds hit rects that follow
     * the sticker rect.
     */
    public SparseArray<StickerFunction> mFunctions;

    /**
     * The constructor creates the doodle and adjust helpers. The warp and colour helpers come only
     * from their setters, and they must be set before modes 4 and 8 are enabled, because
     * enableEditMode calls them directly.
     */
    public BrushStroker            mDoodleHelper;
    public SegmentRegistry         mImageWarpHelper;
    public AdjustHelper            mAdjustHelper;
    public ChangeColorHelper       mChangeColorHelper;

    /**
     * Holds the running flip animation so the next flip can end it first.
     */
    public ObjectAnimator          mFilpAnimator;

    public boolean                 mActiveDoodle;
    /**
     * Colour string for mode 8, passed to Color.parseColor. A null or empty value means no
     * recolouring is applied.
     */
    public String                  mCurColor;

    public T                       mTarget;
    public StickerOperationListener mSaveListener;
    /**
     * Created once by openDoodleAndWarp, linking the doodle helper and the warp helper for the
     * combined mode.
     */
    public StrokeController        mDoodleWarpHelper;
    /**
     * Scratch bitmap of the original's size, shared by the doodle and warp helpers. It is created
     * lazily and dropped by destoryDoodleOperationBitmap.
     */
    public Bitmap                  mDoodleOperationBitmap;

    /**
     * These are reused per call, so getMatrix and getFlipMatrix return the same instance each time
     * and overwrite it.
     */
    public Matrix                  mMatrix;
    public Matrix                  mLastMatrix;
    public Matrix                  mFlipMatrix;
    public RectF                   mCacheRect;
    public Rect                    mCacheIntRect;
    public Matrix                  mCacheMatrix;

    /**
     * Set by every setCurrentBitmap call, including a call with null; nothing in this class sets
     * it back to false.
     */
    public boolean                 mHasChangeContent;
    public boolean                 mEnableDraw;
    public boolean                 mEnableDrawBounds;
    public boolean                 mCanNormalMove;
    public boolean                 mCanNormalScale;
    public boolean                 mCanNormalRotation;
    public boolean                 mCanImageMove;
    public boolean                 mCanImageScale;
    public boolean                 mSelected;
    public boolean                 mCanSelected;
    public boolean                 mEnterEditMode;

    // /////////////////////////////////////////////// init start
    public AbstractStickerBean(T target, @NonNull StickerBeanCallback observer, Matrix lastMatrix) {
        // The helpers are created before anything else so the mode and undo methods can reach
        // them. The flags start with drawing, bounds and all normal gestures enabled and with no
        // selection.
        mTarget = target;
        mObserver = observer;
        createDoodleHelper();
        createAjdustHelper();
        mDegree = 0;
        mMatrix = new Matrix();
        setRect(new RectF());
        mIsTouch = false;
        mFlipMatrix = new Matrix();
        mCacheRect = new RectF();
        mCacheIntRect = new Rect();
        mCacheMatrix = new Matrix();
        mHasChangeContent = false;
        mEnableDraw = true;
        mEnableDrawBounds = true;
        mCanNormalMove = true;
        mCanNormalScale = true;
        mCanNormalRotation = true;
        mCanImageMove = true;
        mCanImageScale = true;
        mSelected = false;
        mCanSelected = true;
        mEnterEditMode = false;
        // The matrix values are copied, so later changes to the caller's matrix do not affect
        // dealImageScaleMove.
        setLastMatrix(lastMatrix);
    }

    /**
     * Allocates mLastMatrix on the first call and then copies the values of lastMatrix into it
     * with Matrix.set.
     */
    public void setLastMatrix(Matrix lastMatrix) {
        if (mLastMatrix == null) {
            mLastMatrix = new Matrix();
        }
        mLastMatrix.set(lastMatrix);
    }

    private void createDoodleHelper() {
        if (mDoodleHelper != null) {
            return;
        }
        mDoodleHelper = new BrushStroker();
    }

    private void createAjdustHelper() {
        if (mAdjustHelper != null) {
            return;
        }
        mAdjustHelper = new AdjustHelper();
    }
    // /////////////////////////////////////////////// init end

    public boolean isEnableDraw() {
        return mEnableDraw;
    }

    public void enableDraw(boolean enableDraw) {
        mEnableDraw = enableDraw;
    }

    public boolean isEnableDrawBounds() {
        return mEnableDrawBounds;
    }

    public void enableDrawBounds(boolean enableDrawBounds) {
        mEnableDrawBounds = enableDrawBounds;
    }

    public boolean canNormalMove() {
        return mCanNormalMove;
    }

    public void enableNormalMove(boolean enable) {
        mCanNormalMove = enable;
    }

    public boolean canNormalScale() {
        return mCanNormalScale;
    }

    public void enableNormalScale(boolean enable) {
        mCanNormalScale = enable;
    }

    public boolean canNormalRotation() {
        return mCanNormalRotation;
    }

    public void enableNormalRotation(boolean enable) {
        mCanNormalRotation = enable;
    }

    public boolean canImageMove() {
        return mCanImageMove;
    }

    public void enableImageMove(boolean enable) {
        mCanImageMove = enable;
    }

    public boolean canImageScale() {
        return mCanImageScale;
    }

    public void enableImageScale(boolean enable) {
        mCanImageScale = enable;
    }

    public boolean canDoodle() {
        return mActiveDoodle;
    }

    public void setCanDoodle(boolean activeDoodle) {
        mActiveDoodle = activeDoodle;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public boolean canSelected() {
        return mCanSelected;
    }

    public void enableSelected(boolean enable) {
        mCanSelected = enable;
    }

    public void setSelected(boolean selected) {
        if (!canSelected()) {
            return;
        }
        mSelected = selected;
    }

    public boolean isEnterEditMode() {
        return mEnterEditMode;
    }

    public void setEnterEditMode(boolean enterEditMode) {
        mEnterEditMode = enterEditMode;
    }

    public void setAlpha(int progress) {
        // Only alpha skips unchanged values. The other adjust setters act on every call while mode
        // 2 is on.
        boolean needSave = isModeEnable(2) && mAdjustHelper.getAlphaProgress() != progress;
        if (needSave) {
            // The altered state is read before the change so the listener hears only about a
            // transition, such as going from unaltered to altered.
            boolean wasAlteredBeforeSetting = mAdjustHelper.isAltered();
            mAdjustHelper.setAlpha(progress);
            invalidate();
            invokeAdjustNeedSaveIfNeed(wasAlteredBeforeSetting);
        }
    }

    public void setSaturation(int progress) {
        boolean needSave = isModeEnable(2);
        if (needSave) {
            boolean wasAlteredBeforeSetting = mAdjustHelper.isAltered();
            mAdjustHelper.setSaturation(progress);
            invalidate();
            invokeAdjustNeedSaveIfNeed(wasAlteredBeforeSetting);
        }
    }

    /**
     * 亮度
     * 
     * @param progress
     */
    public void setBrightness(int progress) {
        boolean needSave = isModeEnable(2);
        if (needSave) {
            boolean wasAlteredBeforeSetting = mAdjustHelper.isAltered();
            mAdjustHelper.setBrightness(progress);
            invalidate();
            invokeAdjustNeedSaveIfNeed(wasAlteredBeforeSetting);
        }
    }

    public void setContrast(int progress) {
        boolean needSave = isModeEnable(2);
        if (needSave) {
            boolean wasAlteredBeforeSetting = mAdjustHelper.isAltered();
            mAdjustHelper.setContrast(progress);
            invalidate();
            invokeAdjustNeedSaveIfNeed(wasAlteredBeforeSetting);
        }
    }

    public void setHue(int progress) {
        boolean needSave = isModeEnable(2);
        if (needSave) {
            boolean wasAlteredBeforeSetting = mAdjustHelper.isAltered();
            mAdjustHelper.setHue(progress);
            invalidate();
            invokeAdjustNeedSaveIfNeed(wasAlteredBeforeSetting);
        }
    }

    public int getBrightnessProgress() {
        // 50 is the value reported when no adjust helper exists; alpha falls back to 100 and hue
        // to 0.
        int progress = 50;
        if (mAdjustHelper != null) {
            progress = mAdjustHelper.getBrightnessProgress();
        }
        return progress;
    }

    public int getAlphaProgress() {
        int progress = 100;
        if (mAdjustHelper != null) {
            progress = mAdjustHelper.getAlphaProgress();
        }
        return progress;
    }

    public int getSaturationProgress() {
        int progress = 50;
        if (mAdjustHelper != null) {
            progress = mAdjustHelper.getSaturationProgress();
        }
        return progress;
    }

    public int getContrastProgress() {
        int progress = 50;
        if (mAdjustHelper != null) {
            progress = mAdjustHelper.getContrastProgress();
        }
        return progress;
    }

    public int getHueProgress() {
        int progress = 0;
        if (mAdjustHelper != null) {
            progress = mAdjustHelper.getHueProgress();
        }
        return progress;
    }

    // /////////////////////////////////////// alpha、饱和度、亮度、对比度，色相 end

    public int getDoodleStrokeWidthProgress() {
        int progress = 50;
        if (mDoodleHelper != null) {
            progress = mDoodleHelper.getStrokePercent();
        }
        return progress;
    }

    /**
     * Each stroke and pen setter below does nothing unless the doodle bit 1 is set.
     */
    public void setStrokeWidthProgress(int progress) {
        if (isModeEnable(1)) {
            mDoodleHelper.setStrokePercent(progress);
        }
    }

    public void setStrokeWidth(float strokeWidth) {
        if (isModeEnable(1)) {
            mDoodleHelper.setStrokeWidth(strokeWidth);
        }
    }

    /**
     * setStrokeWidthStart and setStrokeWidthEnd both call refreshWidth, so a width change is
     * applied at both the start and the end of a slider gesture.
     */
    public void setStrokeWidthStart() {
        if (isModeEnable(1)) {
            mDoodleHelper.refreshWidth();
        }

    }

    public void setStrokeWidthEnd() {
        if (isModeEnable(1)) {
            mDoodleHelper.refreshWidth();
        }
    }

    public void switchToHardPen() {
        if (isModeEnable(1)) {
            mDoodleHelper.enablePathMode();
        }
    }

    public void switchToSoftPen() {
        if (isModeEnable(1)) {
            mDoodleHelper.disablePathMode();
        }
    }

    public void switchToEraser() {
        if (isModeEnable(1)) {
            mDoodleHelper.enableEraseMode();
        }
    }

    public void switchToPaint() {
        if (isModeEnable(1)) {
            mDoodleHelper.disableEraseMode();
        }
    }

    /**
     * Picks one history in a fixed order: the combined doodle and warp mode first, then doodle
     * alone, then warp alone. The combined undo finishes through a callback that posts to the view
     * thread, and the doodle undo redraws on AsyncTask.EXECUTOR. Each of these branches dismisses
     * progressDialog on the view thread once its work is done.
     */
    public void undo(StickerEditView view, ProgressDialog progressDialog) {
        if (isDoodleWarpMode()) {
            mDoodleWarpHelper.undo(getRect(), new StrokeController.CompletionCallback() {

                @Override
                public void onComplete() {
                    // The bitmap swap and the dialog dismissal touch the UI, so they are posted to
                    // the view. Any throwable is caught so the posted runnable cannot crash the
                    // message loop.
                    view.post(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                showDoodleWarpResult();
                                invalidate();
                                progressDialog.dismiss();
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

            });
            if (mSaveListener != null) {
                // The three arguments are whether undo is available, whether redo is available,
                // and the controller's hasUndo result.
                mSaveListener.onDoodleWarpStateChanged(!mDoodleWarpHelper.isUndoEmpty(), !mDoodleWarpHelper.isRedoEmpty(), mDoodleWarpHelper.hasUndo());
            }
        } else if (isModeEnable(1)) {
            // The undo step itself runs here on the caller's thread. Only the full redraw in
            // undoDoodleSecond moves to the background executor.
            if (undoDoodleFirst()) {
                AsyncTask.EXECUTOR.execute(new Runnable() {

                    @Override
                    public void run() {
                        undoDoodleSecond();
                        view.post(new Runnable() {

                            @Override
                            public void run() {
                                progressDialog.dismiss();
                            }
                        });
                    }
                });
            }
        } else if (isModeEnable(4)) {
            doUndoWarp();
            if (mSaveListener != null) {
                // The warp undo runs synchronously, so the listener sees the state that results
                // from it. The dialog is then dismissed directly, without a post.
                mSaveListener.onWarpStateChanged(!getImageWarpHelper().isUndoEmpty(getKey()), !getImageWarpHelper().isRedoEmpty(getKey()), getImageWarpHelper().isWarped(getKey()));
            }
            progressDialog.dismiss();
        }
    }

    /** Shows the doodle-warp result after an undo or redo, recoloured when colour mode is on. */
    private void showDoodleWarpResult() {
        // The result bitmap is the one displayed. The operation bitmap is handed to the doodle
        // helper so later strokes continue on the warped state.
        Bitmap curBitmap = getImageWarpHelper().getResultBitmap(getKey());
        Bitmap beforeBitmap = getImageWarpHelper().getOperationBitmap(getKey());
        mDoodleHelper.restoreBitmap(beforeBitmap);

        if (isModeEnable(8) && !TextUtils.isEmpty(mCurColor)) {
            setCurrentBitmap(getCurColorEffect(mCurColor, curBitmap));
        } else {
            setCurrentBitmap(curBitmap);
        }
    }

    /**
     * Returns true whenever the doodle bit is set, even when there was nothing to undo. The
     * listener is told only if the canUndo state flipped.
     */
    public boolean undoDoodleFirst() {
        if (isModeEnable(1)) {
            boolean wasAlteredBeforeSetting = mDoodleHelper.canUndo();
            mDoodleHelper.undo();
            invokeDoodleNeedSaveIfNeed(wasAlteredBeforeSetting);
            return true;
        }
        return false;
    }

    /**
     * Called from the background executor by undo, after undoDoodleFirst. It redraws every
     * remaining stroke into the sticker rect.
     */
    public void undoDoodleSecond() {
        mDoodleHelper.redrawAll(getRect());
        invalidate();
    }

    /**
     * Follows the same mode order as undo, but everything runs on the caller's thread and no
     * progress dialog is involved.
     */
    public void redo() {
        if (isDoodleWarpMode()) {
            mDoodleWarpHelper.redo(getRect(), new StrokeController.CompletionCallback() {

                @Override
                public void onComplete() {
                    showDoodleWarpResult();
                    invalidate();
                }

            });
            if (mSaveListener != null && mSaveListener != null) {
                mSaveListener.onDoodleWarpStateChanged(!mDoodleWarpHelper.isUndoEmpty(), !mDoodleWarpHelper.isRedoEmpty(), mDoodleWarpHelper.hasUndo());
            }
        } else if (isModeEnable(1)) {
            getDoodleHelper().redo(getRect());
        } else if (isModeEnable(4)) {
            doRedoWarp();
            if (mSaveListener != null) {
                mSaveListener.onWarpStateChanged(!getImageWarpHelper().isUndoEmpty(getKey()), !getImageWarpHelper().isRedoEmpty(getKey()), getImageWarpHelper().isWarped(getKey()));
            }
        }
    }

    /**
     * Reports true when no history-bearing mode is on, so callers treat the sticker as having
     * nothing to undo; isRedoEmpty below does the same.
     */
    public boolean isUndoEmpty() {
        if (isDoodleWarpMode()) {
            return mDoodleWarpHelper.isUndoEmpty();
        }
        if (isModeEnable(1)) {
            return getDoodleHelper().isUndoEmpty();
        } else if (isModeEnable(4)) {
            return getImageWarpHelper().isUndoEmpty(getKey());
        }
        return true;
    }

    public boolean isRedoEmpty() {
        if (isDoodleWarpMode()) {
            return mDoodleWarpHelper.isRedoEmpty();
        }
        if (isModeEnable(1)) {
            return getDoodleHelper().isRedoEmpty();
        } else if (isModeEnable(4)) {
            return getImageWarpHelper().isRedoEmpty(getKey());
        }
        return true;
    }

    /**
     * Commits the active edits into mOriginalBitmap. In combined mode the warp result is taken
     * first and any doodle strokes are painted over it. The current bitmap then becomes the
     * recoloured original when a colour is set, or null so the new original shows. If nothing
     * changed and a colour is active, the existing recoloured current bitmap is kept.
     */
    public void save() {
        mActiveMode = 0;
        if (isDoodleWarpMode()) {
            boolean hasWarp = false;
            if (getImageWarpHelper().isWarped(getKey())) {
                // Makes a mutable ARGB_8888 copy so the stored original is a separate bitmap from
                // the helper's result bitmap.
                setOriginalBitmap(getImageWarpHelper().getResultBitmap(getKey()).copy(Bitmap.Config.ARGB_8888, true));
                hasWarp = true;
            }
            if (getDoodleHelper().canUndo()) {
                // The bitmap is copied because a Canvas needs a mutable bitmap to draw the strokes
                // onto.
                Bitmap bm = getOriginalBitmap().copy(Bitmap.Config.ARGB_8888, true);
                Canvas canvas = new Canvas(bm);
                getDoodleHelper().draw(canvas);
                setOriginalBitmap(bm);
                hasWarp = true;
            }
            if (hasWarp) {
                if (isModeEnable(8) && !TextUtils.isEmpty(mCurColor)) {
                    setCurrentBitmap(getCurColorEffect(mCurColor, getOriginalBitmap()));
                } else {
                    setCurrentBitmap(null);
                }
            } else if (!isModeEnable(8) || TextUtils.isEmpty(mCurColor)) {
                setCurrentBitmap(null);
            }
            // Disabling releases the warp and doodle helpers. The operation bitmap reference is
            // then dropped, so the next enable allocates a fresh one.
            disableEditMode(4);
            disableEditMode(1);
            destoryDoodleOperationBitmap();
        } else if (isModeEnable(1)) {
            saveDoodle();
            destoryDoodleOperationBitmap();
        } else if (isModeEnable(4)) {
            saveWarp();
            destoryDoodleOperationBitmap();
        }
    }

    public void destoryDoodleOperationBitmap() {
        mDoodleOperationBitmap = null;
    }

    /**
     * Paints the doodle strokes onto a copy of the original and stores that copy as the new
     * original. With no strokes the original is unchanged. Either way mode 1 ends.
     */
    public void saveDoodle() {
        if (!isModeEnable(1)) {
            return;
        }
        if (getDoodleHelper().canUndo()) {
            Bitmap bm = getOriginalBitmap().copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(bm);
            getDoodleHelper().draw(canvas);
            setOriginalBitmap(bm);
            if (isModeEnable(8) && !TextUtils.isEmpty(mCurColor)) {
                setCurrentBitmap(getCurColorEffect(mCurColor, getOriginalBitmap()));
            } else {
                setCurrentBitmap(null);
            }
        } else if (!isModeEnable(8) || TextUtils.isEmpty(mCurColor)) {
            setCurrentBitmap(null);
        }
        disableEditMode(1);
    }

    /**
     * Replaces the original with a copy of the warp result when a warp happened, then ends mode 4.
     */
    public void saveWarp() {
        if (!isModeEnable(4)) {
            return;
        }
        if (getImageWarpHelper().isWarped(getKey())) {
            setOriginalBitmap(getImageWarpHelper().getResultBitmap(getKey()).copy(Bitmap.Config.ARGB_8888, true));
            if (isModeEnable(8) && !TextUtils.isEmpty(mCurColor)) {
                setCurrentBitmap(getCurColorEffect(mCurColor, getOriginalBitmap()));
            } else {
                setCurrentBitmap(null);
            }
        } else if (!isModeEnable(8) || TextUtils.isEmpty(mCurColor)) {
            setCurrentBitmap(null);
        }
        disableEditMode(4);
    }

    /**
     * Leaves mOriginalBitmap untouched and only resets the displayed bitmap: to the recoloured
     * original when a colour is set, otherwise to null. The modes are then disabled and their
     * helpers released.
     */
    public void cancel() {
        mActiveMode = 0;
        if (isDoodleWarpMode()) {
            boolean canceledWarp = getImageWarpHelper().isWarped(getKey());
            if (canceledWarp) {
                if (isModeEnable(8) && !TextUtils.isEmpty(mCurColor)) {
                    setCurrentBitmap(getCurColorEffect(mCurColor, getOriginalBitmap()));
                } else {
                    setCurrentBitmap(null);
                }
            } else if (!isModeEnable(8) || TextUtils.isEmpty(mCurColor)) {
                setCurrentBitmap(null);
            }
            disableEditMode(1);
            disableEditMode(4);
            destoryDoodleOperationBitmap();
        } else if (isModeEnable(1)) {
            cancelDoodle();
            destoryDoodleOperationBitmap();
        } else if (isModeEnable(4)) {
            cancelWarp();
            destoryDoodleOperationBitmap();
        }
    }

    /**
     * There is no bitmap to restore here, because doodle strokes are drawn as an overlay;
     * disabling the mode releases them.
     */
    public void cancelDoodle() {
        if (!isModeEnable(1)) {
            return;
        }
        disableEditMode(1);
    }

    public void cancelWarp() {
        if (!isModeEnable(4)) {
            return;
        }
        boolean needCancleWarp = getImageWarpHelper().isWarped(getKey());
        if (needCancleWarp) {
            if (isModeEnable(8) && !TextUtils.isEmpty(mCurColor)) {
                setCurrentBitmap(getCurColorEffect(mCurColor, getOriginalBitmap()));
            } else {
                setCurrentBitmap(null);
            }
        } else if (!isModeEnable(8) || TextUtils.isEmpty(mCurColor)) {
            setCurrentBitmap(null);
        }
        disableEditMode(4);
    }

    public boolean isDoodleWarpMode() {
        return isModeEnable(4) && isModeEnable(1);
    }

    /**
     * The modes are enabled first, so the operation bitmap exists and the warp helper has started
     * before the controller links the two helpers. The controller is built only once per sticker.
     */
    public void openDoodleAndWarp() {
        enableEditMode(1);
        enableEditMode(4);
        if (mDoodleWarpHelper == null) {
            mDoodleWarpHelper = new StrokeController(getKey());
            mDoodleWarpHelper.setStroker(getDoodleHelper());
            mDoodleWarpHelper.setSegments(getImageWarpHelper());
        }
    }

    /**
     * Checks both doodles and adjustments, whether or not their modes are currently on.
     */
    public boolean hasVaildOperation() {
        return mDoodleHelper.canUndo() || mAdjustHelper.isAltered();
    }

    /**
     * Mirrors about the rect centre. For example, with mFlipHorizontal -1 and a rect spanning 100
     * to 300, x = 100 maps to 2 × 200 − 100 = 300. Intermediate animator values between -1 and 1
     * squash the image, which produces the flip effect.
     */
    private Matrix getFlipMatrix() {
        mFlipMatrix.reset();
        RectF rect = getRect();
        float midX = rect.centerX();
        float midY = rect.centerY();
        mFlipMatrix.postScale(1.0f, mFlipVertical, midX, midY);
        mFlipMatrix.postScale(mFlipHorizontal, 1.0f, midX, midY);
        return mFlipMatrix;
    }

    /**
     * Bakes the adjust paint and the doodle strokes into a new bitmap the size of the current one.
     * The same bitmap object then becomes both the current and the original bitmap.
     */
    public void saveCurrentDoodleAndAdjust() {
        if ((isModeEnable(1) || isModeEnable(2)) && hasVaildOperation()) {
            Bitmap originalBitmap = getCurrentBitmap();
            Bitmap bm = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bm);
            canvas.drawBitmap(originalBitmap, 0, 0, mAdjustHelper.isAltered() ? mAdjustHelper.getPaint() : null);
            getDoodleHelper().draw(canvas);
            setCurrentBitmap(bm);
            setOriginalBitmap(bm);
        }
    }

    /**
     * Follows a change in the image matrix. beforeMatrix = oldMatrix × inverse(last) is the change
     * since the previous call, and it is applied to the sticker rect. This method inverts
     * mLastMatrix in place and then resets it to oldMatrix, so it must be called with each
     * successive matrix.
     */
    public void dealImageScaleMove(Matrix oldMatrix, Matrix cacheMatrix) {
        if (canImageScale()) {
            RectF imageRect = new RectF();
            RectF beforeRect = new RectF(mRect);
            mLastMatrix.invert(mLastMatrix);
            Matrix beforeMatrix = new Matrix(oldMatrix);
            beforeMatrix.preConcat(mLastMatrix);
            beforeMatrix.mapRect(imageRect, beforeRect);
            // Only the width ratio is used, which keeps the rect's aspect ratio. For example, a
            // 100 px wide rect that maps to 200 px gets a scale of 2 about its own centre, and is
            // then shifted by the movement of its centre.
            float scaleX = imageRect.width() / beforeRect.width();
            float offsetX = imageRect.centerX() - beforeRect.centerX();
            float offsetY = imageRect.centerY() - beforeRect.centerY();
            cacheMatrix.reset();
            cacheMatrix.setScale(scaleX, scaleX, beforeRect.centerX(), beforeRect.centerY());
            cacheMatrix.mapRect(imageRect, beforeRect);
            imageRect.offset(offsetX, offsetY);
            setRect(imageRect);
            countOtherRect();
            mLastMatrix.set(oldMatrix);
        } else {
            // Image scaling is disabled: only follow the translation.
            RectF imageRect = new RectF();
            RectF beforeRect = new RectF(mRect);
            mLastMatrix.invert(mLastMatrix);
            Matrix beforeMatrix = new Matrix(oldMatrix);
            beforeMatrix.preConcat(mLastMatrix);
            beforeMatrix.mapRect(imageRect, beforeRect);
            float scaleX = imageRect.width() / beforeRect.width();
            float offsetX = imageRect.centerX() - beforeRect.centerX();
            float offsetY = imageRect.centerY() - beforeRect.centerY();
            cacheMatrix.reset();
            cacheMatrix.setScale(scaleX, scaleX, beforeRect.centerX(), beforeRect.centerY());
            cacheMatrix.mapRect(imageRect, beforeRect);
            imageRect.offset(offsetX, offsetY);
            // The rect keeps its size and moves only so that its centre lands on the transformed
            // centre.
            mRect.offset(imageRect.centerX() - mRect.centerX(), imageRect.centerY() - mRect.centerY());
            countOtherRect();
            mLastMatrix.set(oldMatrix);
        }
    }

    // /////////////////////////////////////// 其他操作
    /**
     * Matrix that undoes the sticker's rotation around its center.
     */
    public Matrix getMatrix() {
        // Rotating by the negative angle maps screen points into the sticker's unrotated frame.
        // getBeforeRotationPoints relies on this mapping.
        mMatrix.setRotate(-getDegree(), mRect.centerX(), mRect.centerY());
        return mMatrix;
    }

    /**
     * Hit-tests visible pixels. The point is mapped into bitmap pixels, undoing any flip, and a
     * square with side min(width, height) / 20 centred there is sampled. It returns true if any
     * pixel has an alpha above 5. For example, with a 400×200 bitmap in a 200 px wide rect, a
     * touch 50 px from the left maps to pixel 100 and samples a 10 px square from 95 to 105.
     */
    public boolean hasContent(float x, float y) {
        RectF rectF = getRect();
        float tempScaleX = x - rectF.left;
        float tempScaleY = y - rectF.top;
        float scaleX = hasFlipHorizontal() ? mRect.width() - tempScaleX : tempScaleX;
        float scaleY = hasFlipVertical() ? mRect.height() - tempScaleY : tempScaleY;
        Bitmap bitmap = getCurrentBitmap();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float mScaleX = (scaleX * width) / rectF.width();
        float mScaleY = (scaleY * height) / rectF.height();
        // A bitmap whose smaller side is under 20 px gives a side length of 0, which makes the
        // rect empty, so such a bitmap always reports false.
        int scaleLength = Math.min(width, height) / 20;
        Rect rect = new Rect();
        rect.left = (int) mScaleX - scaleLength / 2;
        rect.right = rect.left + scaleLength;
        rect.top = (int) mScaleY - scaleLength / 2;
        rect.bottom = rect.top + scaleLength;
        // Clamping to width − 1 and height − 1 can collapse the square near the edges. The isEmpty
        // check below then returns false instead of reading zero pixels.
        rect.left = Math.min(Math.max(rect.left, 0), width - 1);
        rect.right = Math.min(Math.max(rect.right, 0), width - 1);
        rect.top = Math.min(Math.max(rect.top, 0), height - 1);
        rect.bottom = Math.min(Math.max(rect.bottom, 0), height - 1);
        if (rect.isEmpty()) {
            return false;
        }
        int[] stickerColor = new int[rect.width() * rect.height()];
        bitmap.getPixels(stickerColor, 0, rect.width(), rect.left, rect.top, rect.width(), rect.height());
        boolean hasContent = false;
        for (int color : stickerColor) {
            int a = Color.alpha(color);
            if (a > 5) {
                hasContent = true;
                break;
            }
        }
        return hasContent;
    }

    /**
     * Converts a point in the unrotated sticker frame into pixel coordinates of the original
     * bitmap, mirroring the offset when flipped. For example, in a 200 px wide rect with a 400 px
     * bitmap, an offset of 50 maps to 100, or to 300 when flipped horizontally.
     */
    private PointF convertToStickerPoint(float x, float y) {
        PointF result = new PointF();
        float x1 = x - getRect().left;
        float y1 = y - getRect().top;
        x1 = hasFlipHorizontal() ? getRect().width() - x1 : x1;
        y1 = hasFlipVertical() ? getRect().height() - y1 : y1;
        x1 = (x1 * getOriginalBitmap().getWidth()) / getRect().width();
        y1 = (y1 * getOriginalBitmap().getHeight()) / getRect().height();
        result.x = x1;
        result.y = y1;
        return result;
    }

    /**
     * Offsets the function hit rects along with the sticker rect, so a move does not need the full
     * recomputation in countOtherRect.
     */
    public void move(float x, float y) {
        if (!canNormalMove()) {
            return;
        }
        mRect.offset(x, y);
        SparseArray<StickerFunction> functions = getFunctions();
        int size = functions.size();
        for (int i = 0; i < size; i++) {
            functions.valueAt(i).offset(x, y);
        }
    }

    /**
     * Returns the select mode of the first function, in ascending key order, whose hit rect
     * contains the point. It returns def when bounds are hidden or no rect is hit.
     */
    public int getSelectMode(float x, float y, int def) {
        if (!isEnableDrawBounds()) {
            return def;
        }
        SparseArray<StickerFunction> functions = getFunctions();
        int size = functions.size();
        for (int i = 0; i < size; i++) {
            StickerFunction stickerFunction = functions.valueAt(i);
            RectF[] rects = stickerFunction.getRects();
            for (RectF rect : rects) {
                if (rect.contains(x, y)) {
                    return FunctionRegistry.toSelectMode(stickerFunction.getId(), def);
                }
            }
        }
        return def;
    }

    public void addDegree(float degree) {
        if (!canNormalRotation()) {
            return;
        }
        mDegree += degree;
    }

    /**
     * Ending the previous animator jumps it to its final value before the new flip starts. The
     * start value comes from the counter: with a counter of 0 the factor animates from 1 to -1 and
     * the counter becomes 180; the next flip runs from -1 to 1 and the counter returns to 0. The
     * animator reaches the factor through the flipVertical and flipHorizontal setters, and each of
     * those invalidates.
     */
    public void flip(boolean horizontal, boolean animation) {
        if (mFilpAnimator != null) {
            mFilpAnimator.end();
        }
        if (!horizontal) {
            int value = getDegreeY() % 360 == 0 ? 1 : -1;
            mFilpAnimator = ObjectAnimator.ofFloat(AbstractStickerBean.this, "flipVertical", new float[] { value, -value })
                    .setDuration(!animation ? 0 : FLIP_DURATION);
            mFilpAnimator.start();
            setDegreeY(getDegreeY() + 180);
        } else {
            int value = getDegreeX() % 360 == 0 ? 1 : -1;
            mFilpAnimator = ObjectAnimator.ofFloat(AbstractStickerBean.this, "flipHorizontal", new float[] { value, -value })
                    .setDuration(!animation ? 0 : FLIP_DURATION);
            mFilpAnimator.start();
            setDegreeX(getDegreeX() + 180);
        }
    }

    /**
     * The rect values are copied into the existing mRect. countOtherRect must run after the rect
     * is set so the button rects match it.
     */
    public void init(Bitmap originalBitmap, RectF rect, float degree) {
        mRect.set(rect);
        setOriginalBitmap(originalBitmap);
        mDegree = degree;
        countOtherRect();
    }

    /**
     * Disables every mode, which releases each helper whose bit was on, after detaching the
     * listener.
     */
    public void release() {
        setEditStickerListener(null);
        disableEditMode(1);
        disableEditMode(2);
        disableEditMode(4);
        disableEditMode(8);
    }

    public RectF getRect() {
        return mRect;
    }

    /**
     * Stores the reference without copying it, so later offsets on mRect also change the caller's
     * rect.
     */
    public void setRect(RectF rect) {
        this.mRect = rect;
    }

    public float getButtonSize() {
        return StickerUtils.BUTTON_SIZE;
    }

    public void changeWarpRadiusProgress(int progress) {
        if (mImageWarpHelper != null) {
            mImageWarpHelper.setRadiusProgress(getKey(), progress);
        }
    }

    public float getWarpMaxRadius() {
        float cur = 0;
        if (mImageWarpHelper != null) {
            cur = (float) mImageWarpHelper.getMaxRadius(getKey());
        }
        return cur;
    }

    public float getWarpCurrentRadius() {
        float cur = 0;
        if (mImageWarpHelper != null) {
            cur = (float) mImageWarpHelper.getCurrentRadius(getKey());
        }
        return cur;
    }

    public int getWarpRadiusProgress() {
        int progressValue = 50;
        if (mImageWarpHelper != null) {
            progressValue = mImageWarpHelper.getRadiusProgress(getKey());
        }
        return progressValue;
    }

    /**
     * Key used to address this sticker's state in the shared warp and colour helpers; the base
     * class always uses 0.
     */
    public int getKey() {
        return 0;
    }

    /**
     * Only works while mode 8 is on. The colour is split into red, green, blue and alpha
     * fractions; for example, "#FF8000" gives {1.0, 0.502, 0.0, 1.0}. Color.parseColor throws
     * IllegalArgumentException for a string it cannot parse. An empty string clears the helper's
     * colour but does not replace the current bitmap.
     */
    public void changeColor(String colorStr) {
        if (!isModeEnable(8)) {
            return;
        }
        mCurColor = colorStr;
        if (!TextUtils.isEmpty(colorStr)) {
            int color = Color.parseColor(colorStr);
            float[] hsb = new float[] { Color.red(color) / 255.0f, Color.green(color) / 255.0f, Color.blue(color) / 255.0f,
                    Color.alpha(color) / 255.0f, };
            setCurrentBitmap(getChangeColorHelper().colorizeOriginal(getKey(), hsb));
        } else {
            getChangeColorHelper().clearColor(getKey());
        }
    }

    /**
     * Uses the same component conversion as changeColor, but colours the given bitmap instead of
     * the registered original.
     */
    private Bitmap getCurColorEffect(String colorStr, Bitmap beforeChange) {
        int color = Color.parseColor(colorStr);
        float[] hsb = new float[] { Color.red(color) / 255.0f, Color.green(color) / 255.0f, Color.blue(color) / 255.0f,
                Color.alpha(color) / 255.0f, };
        return getChangeColorHelper().colorize(getKey(), beforeChange, hsb);
    }

    /**
     * Switches draw to the unedited original, for example to compare before and after, until
     * showEffect is called.
     */
    public void showOriginalBitmap() {
        mShowOriginalBitmap = true;
        invalidate();
    }

    public void showEffect() {
        mShowOriginalBitmap = false;
        invalidate();
    }

    private boolean isShowOriginalBitmap() {
        return mShowOriginalBitmap;
    }

    public boolean isTouching() {
        return mIsTouch;
    }

    /**
     * Starting or ending a touch resets the edge-swap flags used by operationX and operationY.
     */
    public void setTouching(boolean touch) {
        mIsTouch = touch;
        setCurrentHasChangeX(false);
        setCurrentHasChangeY(false);
    }

    public T getTarget() {
        return mTarget;
    }

    /**
     * Renders the sticker rotated about its rect centre and flipped. Clipping to stickerDrawRect
     * is skipped while touching, so the sticker can show outside that rect during a gesture.
     * Showing the original bypasses every effect. Otherwise doodle mode, adjust mode or the plain
     * bitmap is drawn, in that order of priority.
     */
    public void draw(Canvas canvas, RectF clipFrameRect, RectF stickerDrawRect, int currentSelectMode, Paint dashPaint, Paint dashPaint1) {
        if (isEnableDraw()) {
            if (isShowOriginalBitmap()) {
                int layerID = canvas.save();
                if (!isTouching()) {
                    canvas.clipRect(stickerDrawRect);
                }
                RectF rect = getRect();
                canvas.rotate(getDegree(), rect.centerX(), rect.centerY());
                canvas.concat(getFlipMatrix());
                canvas.drawBitmap(getOriginalBitmap(), null, rect, null);
                canvas.restoreToCount(layerID);
            } else {
                if (isModeEnable(1)) {
                    // Skips all work when the clip bounds do not intersect the unrotated sticker
                    // rect.
                    mCacheRect.set(canvas.getClipBounds());
                    if (RectF.intersects(mCacheRect, mRect)) {
                        int current = canvas.save();
                        canvas.clipRect(clipFrameRect);
                        boolean isTouching = isTouching();
                        if (!isTouching) {
                            canvas.clipRect(stickerDrawRect);
                        }
                        RectF rect = getRect();
                        canvas.rotate(getDegree(), rect.centerX() , rect.centerY());
                        canvas.concat(getFlipMatrix());
                        // The final clip is set after the rotation and flip, so it confines
                        // drawing to the sticker's own rotated rectangle.
                        canvas.clipRect(mRect);
                        // An offscreen layer keeps the doodle strokes composited against the
                        // sticker bitmap alone before the result is merged into the canvas. Its
                        // bounds are stickerDrawRect when not touching and clipFrameRect while
                        // touching.
                        int layerId = !isTouching ? canvas.saveLayer(stickerDrawRect, null, Canvas.MATRIX_SAVE_FLAG
                                | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                                | Canvas.CLIP_TO_LAYER_SAVE_FLAG) : canvas.saveLayer(clipFrameRect, null, Canvas.MATRIX_SAVE_FLAG
                                | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                                | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
                        // The adjust paint is applied only when the helper enables it, so
                        // unchanged adjustments draw with no paint.
                        canvas.drawBitmap(getCurrentBitmap(), null, rect, mAdjustHelper.isPaintEnabled() ? mAdjustHelper.getPaint() : null);
                        mDoodleHelper.draw(canvas, rect, getRect());
                        // The layer is restored first and the outer save second, matching the
                        // order in which they were pushed.
                        canvas.restoreToCount(layerId);
                        canvas.restoreToCount(current);
                    }
                } else if (isModeEnable(2)) {
                    int layerId = canvas.save();
                    if (!isTouching()) {
                        canvas.clipRect(stickerDrawRect);
                    }
                    RectF rect = getRect();
                    canvas.rotate(getDegree(), rect.centerX(), rect.centerY());
                    canvas.concat(getFlipMatrix());
                    canvas.drawBitmap(getCurrentBitmap(), null, rect, mAdjustHelper.isPaintEnabled() ? mAdjustHelper.getPaint() : null);
                    canvas.restoreToCount(layerId);
                } else {
                    int layerId = canvas.save();
                    if (!isTouching()) {
                        canvas.clipRect(stickerDrawRect);
                    }
                    RectF rect = getRect();
                    canvas.rotate(getDegree(), rect.centerX(), rect.centerY());
                    canvas.concat(getFlipMatrix());
                    canvas.drawBitmap(getCurrentBitmap(), null, rect, null);
                    canvas.restoreToCount(layerId);
                }
            }
        }
        // Bounds are drawn even when drawing of the bitmap itself is disabled.
        if (isEnableDrawBounds()) {
            drawBound(canvas, currentSelectMode, dashPaint, dashPaint1);
        }
    }

    /**
     * Draws the selection frame rotated with the sticker. While any edit mode or edit state is
     * active, only the frame is drawn, using dashPaint1. Otherwise the frame uses dashPaint and
     * the buttons are shown: select mode 3 shows only function 1, modes 7 and 8 show functions 3
     * and 4, modes 9 and 10 show 5 and 6, and any other mode shows all functions. Functions with
     * those keys must be present in getFunctions.
     */
    public void drawBound(Canvas canvas, int currentSelectMode, Paint dashPaint, Paint dashPaint1) {
        RectF stickRect = getRect();
        int currentSave = canvas.save();
        canvas.rotate(getDegree(), stickRect.centerX(), stickRect.centerY());
        if (isSelected()) {
            if ((isDoodleWarpMode() && getActiveMode() != 0) || (isModeEnable(4) && !isModeEnable(1))
                    || (!isModeEnable(4) && isModeEnable(1)) || isEnterEditMode()) {
                canvas.drawRect(stickRect, dashPaint1);
            } else {
                canvas.drawRect(stickRect, dashPaint);
                switch (currentSelectMode) {
                case 3:
                    getFunctions().get(1).draw(canvas, mCacheIntRect);
                    break;

                case 7:
                case 8:
                    getFunctions().get(3).draw(canvas, mCacheIntRect);
                    getFunctions().get(4).draw(canvas, mCacheIntRect);
                    break;

                case 9:
                case 10:
                    getFunctions().get(5).draw(canvas, mCacheIntRect);
                    getFunctions().get(6).draw(canvas, mCacheIntRect);
                    break;

                default:
                    int size = getFunctions().size();
                    for (int i = 0; i < size; i++) {
                        mFunctions.valueAt(i).draw(canvas, mCacheIntRect);
                    }
                    break;
                }
            }
        }
        canvas.restoreToCount(currentSave);
    }

    /**
     * Created once at the original bitmap's size and filled with red. Later calls reuse it until
     * destoryDoodleOperationBitmap drops it.
     */
    public void initDoodleOperationBitmap() {
        if (mDoodleOperationBitmap == null) {
            mDoodleOperationBitmap = Bitmap.createBitmap(getOriginalBitmap().getWidth(), getOriginalBitmap().getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(mDoodleOperationBitmap);
            canvas.drawColor(Color.RED);
        }
    }

    public void invalidate() {
        if (mObserver != null) {
            mObserver.accept(this);
        }
    }

    /**
     * The bit is ORed in first and then its helper is set up. The setup branches compare for
     * equality, so passing a combined value such as 5 sets both bits but prepares no helper.
     */
    public void enableEditMode(int mode) {
        mEditMode |= mode;
        if (mode == 1) {
            initDoodleOperationBitmap();
            mDoodleHelper.setEnabled(mDoodleOperationBitmap);
            setCanDoodle(true);
        } else if (mode == 2) {
            mAdjustHelper.prepare();
        } else if (mode == 4) {
            initDoodleOperationBitmap();
            mImageWarpHelper.start(getKey(), getOriginalBitmap(), mDoodleOperationBitmap);
        } else if (mode == 8) {
            mChangeColorHelper.register(getKey(), getOriginalBitmap());
        }
    }

    public void disableEditMode(int mode) {
        // The helper is released only if its bit was set, so disabling a mode twice releases it
        // once.
        if (isModeEnable(mode)) {
            if (mode == 1) {
                mDoodleHelper.release();
            } else if (mode == 2) {
                mAdjustHelper.reset();
            } else if (mode == 4) {
                mImageWarpHelper.release(getKey());
            } else if (mode == 8) {
                mChangeColorHelper.release(getKey());
            }
        }
        // Clears the bits of mode whether or not they were set. For example, 5 with mode 4 gives
        // (5 | 4) ^ 4 = 1, and 1 with mode 4 gives (1 | 4) ^ 4 = 1.
        mEditMode = (mEditMode | (mode)) ^ mode;
    }

    public int getEditMode() {
        return mEditMode;
    }

    /**
     * Requires every bit of mode to be present, so isModeEnable(5) is true only when both 1 and 4
     * are set.
     */
    public boolean isModeEnable(int mode) {
        return (getEditMode() & mode) == mode;
    }

    /**
     * Notifies the listener only when the canUndo state differs from the value captured before the
     * change.
     */
    private void invokeDoodleNeedSaveIfNeed(boolean wasAlteredBeforeSetting) {
        boolean isAltered = mDoodleHelper.canUndo();
        if (wasAlteredBeforeSetting != isAltered) {
            StickerOperationListener saveListener = getEditStickerListener();
            if (saveListener != null) {
                saveListener.onDoodleAlteredChanged(isAltered);
            }
        }
    }

    private void invokeAdjustNeedSaveIfNeed(boolean wasAlteredBeforeSetting) {
        boolean isAltered = mAdjustHelper.isAltered();
        if (wasAlteredBeforeSetting != isAltered) {
            StickerOperationListener saveListener = getEditStickerListener();
            if (saveListener != null) {
                saveListener.onAdjustAlteredChanged(isAltered);
            }
        }
    }

    public BrushStroker getDoodleHelper() {
        return mDoodleHelper;
    }

    public AdjustHelper getAdjustHelper() {
        return mAdjustHelper;
    }

    public ChangeColorHelper getChangeColorHelper() {
        return mChangeColorHelper;
    }

    public void setChangeColorHelper(ChangeColorHelper changeColorHelper) {
        this.mChangeColorHelper = changeColorHelper;
    }

    public SegmentRegistry getImageWarpHelper() {
        return mImageWarpHelper;
    }

    public void setImageWarpHelper(SegmentRegistry imageWarpHelper) {
        this.mImageWarpHelper = imageWarpHelper;
    }

    public int getActiveMode() {
        return mActiveMode;
    }

    public void setActiveMode(int activeMode) {
        this.mActiveMode = activeMode;
    }

    /**
     * The down, move and up handlers hand the doodle helper the rect and flip state, so it can map
     * screen points onto the sticker.
     */
    public void setDownPoint(float x, float y) {
        mDoodleHelper.beginStroke(getRect(), x, y, hasFlipHorizontal(), hasFlipVertical());
        invalidate();
    }

    public void setMovePoint(float x, float y) {
        mDoodleHelper.extendLine(getRect(), x, y, hasFlipHorizontal(), hasFlipVertical());
        invalidate();
    }

    public void setUpPoint(float x, float y) {
        // canUndo is sampled before the stroke ends, so the first finished stroke produces a
        // single altered notification.
        boolean beforeChange = mDoodleHelper.canUndo();
        mDoodleHelper.extendCurve(getRect(), x, y, hasFlipHorizontal(), hasFlipVertical());
        // In combined mode the finished stroke is a new step of the shared history, so the redo
        // entries of both histories are dropped.
        if (isDoodleWarpMode()) {
            mDoodleWarpHelper.clear();
            if (mSaveListener != null) {
                mSaveListener.onDoodleWarpStateChanged(!mDoodleWarpHelper.isUndoEmpty(), !mDoodleWarpHelper.isRedoEmpty(), mDoodleWarpHelper.hasUndo());
            }
        }
        invokeDoodleNeedSaveIfNeed(beforeChange);
        invalidate();
    }

    /**
     * The touch points are first mapped out of the rotation, then into original bitmap pixels,
     * before the warp helper moves pixels from the first point toward the second. Element 0 of the
     * result is displayed, recoloured if a colour is active.
     */
    public void warpImage(float x1, float y1, float x2, float y2) {
        float[] fromRotationPoint = getBeforeRotationPoints(x1, y1);
        float[] toRotationPoint = getBeforeRotationPoints(x2, y2);

        PointF fromPoint = convertToStickerPoint(fromRotationPoint[0], fromRotationPoint[1]);
        PointF toPoint = convertToStickerPoint(toRotationPoint[0], toRotationPoint[1]);

        Bitmap[] result = getImageWarpHelper().warp(getKey(), fromPoint.x, fromPoint.y, toPoint.x, toPoint.y);

        // In combined mode the warp is a new step of the shared history, so the redo entries of
        // both histories are dropped. The doodle helper is then pointed at the warped operation
        // bitmap so later strokes continue from it.
        if (isDoodleWarpMode()) {
            mDoodleWarpHelper.clear();
            Bitmap bitmap = getImageWarpHelper().getOperationBitmap(getKey());
            getDoodleHelper().restoreBitmap(bitmap);
        }

        if (isModeEnable(8) && !TextUtils.isEmpty(mCurColor)) {
            setCurrentBitmap(getCurColorEffect(mCurColor, result[0]));
        } else {
            setCurrentBitmap(result[0]);
        }
    }

    /**
     * Undo and redo for the warp alone only work while mode 4 is on. They show element 0 of the
     * helper's result, recoloured in the same way as warpImage.
     */
    public void doUndoWarp() {
        if (isModeEnable(4)) {
            Bitmap[] result = getImageWarpHelper().undo(getKey());
            if (isModeEnable(8) && !TextUtils.isEmpty(mCurColor)) {
                setCurrentBitmap(getCurColorEffect(mCurColor, result[0]));
            } else {
                setCurrentBitmap(result[0]);
            }
        }
    }

    public void doRedoWarp() {
        if (isModeEnable(4)) {
            Bitmap[] result = getImageWarpHelper().redo(getKey());
            if (isModeEnable(8) && !TextUtils.isEmpty(mCurColor)) {
                setCurrentBitmap(getCurColorEffect(mCurColor, result[0]));
            } else {
                setCurrentBitmap(result[0]);
            }
        }
    }

    /**
     * Maps one screen point through getMatrix into the unrotated frame. A fresh array is returned
     * for each call.
     */
    public float[] getBeforeRotationPoints(float x2, float y2) {
        float[] toRotationPoint = new float[2];
        {
            float[] toPoint = { x2, y2 };
            Matrix matrix = getMatrix();
            matrix.mapPoints(toRotationPoint, toPoint);
        }
        return toRotationPoint;
    }

    public float getFlipVertical() {
        return mFlipVertical;
    }

    /**
     * Also the setter the flip animator calls on each frame, so every animated value triggers a
     * redraw.
     */
    public void setFlipVertical(float flipVertical) {
        this.mFlipVertical = flipVertical;
        invalidate();
    }

    /**
     * True only when the counter is exactly 180, which happens after an odd number of vertical
     * flips because setDegreeY keeps it modulo 360.
     */
    public boolean hasFlipVertical() {
        return getDegreeY() == 180 ? true : false;
    }

    public boolean hasFlipHorizontal() {
        return getDegreeX() == 180 ? true : false;
    }

    public float getFlipHorizontal() {
        return mFlipHorizontal;
    }

    public void setFlipHorizontal(float flipHorizontal) {
        this.mFlipHorizontal = flipHorizontal;
        invalidate();
    }

    public float getDegree() {
        return mDegree;
    }

    public boolean isCurrentHasChangeY() {
        return mCurrentHasChangeY;
    }

    public void setCurrentHasChangeY(boolean currentHasChangeY) {
        this.mCurrentHasChangeY = currentHasChangeY;
    }

    public boolean isCurrentHasChangeX() {
        return mCurrentHasChangeX;
    }

    public void setCurrentHasChangeX(boolean currentHasChangeX) {
        this.mCurrentHasChangeX = currentHasChangeX;
    }

    /**
     * When the X flag is set, the opposite edge is moved. For example, dragging the left handle
     * then calls operationRight. operationY applies the same swap to the top and bottom edges.
     */
    public void operationX(boolean isLeft, float x) {
        if (isLeft) {
            if (mCurrentHasChangeX) {
                operationRight(x);
            } else {
                operationLeft(x);
            }
        } else {
            if (mCurrentHasChangeX) {
                operationLeft(x);
            } else {
                operationRight(x);
            }
        }
    }

    public void operationY(boolean isTop, float y) {
        if (isTop) {
            if (mCurrentHasChangeY) {
                operationBottom(y);
            } else {
                operationTop(y);
            }
        } else {
            if (mCurrentHasChangeY) {
                operationTop(y);
            } else {
                operationBottom(y);
            }
        }
    }

    private void operationLeft(float dx) {
        EdgeOperator.moveLeft(dx, this);
    }

    private void operationRight(float dx) {
        EdgeOperator.moveRight(dx, this);
    }

    private void operationTop(float dy) {
        EdgeOperator.moveTop(dy, this);
    }

    private void operationBottom(float dy) {
        EdgeOperator.moveBottom(dy, this);
    }

    private int getDegreeX() {
        return mDegreeX;
    }

    private void setDegreeX(int degreeX) {
        // Taking the value modulo 360 keeps the counter at 0 or 180 when it only ever grows by
        // 180.
        this.mDegreeX = degreeX % 360;
    }

    private int getDegreeY() {
        return mDegreeY;
    }

    private void setDegreeY(int degreeY) {
        this.mDegreeY = degreeY % 360;
    }

    /**
     * Rebuilds every function's hit rects from the current sticker rect and the button size. It
     * must run after any change of rect other than move.
     */
    public void countOtherRect() {
        SparseArray<StickerFunction> functions = getFunctions();
        int size = functions.size();
        for (int i = 0; i < size; i++) {
            StickerFunction stickerFunction = functions.valueAt(i);
            FunctionRegistry.updateRects(stickerFunction, getRect(), StickerUtils.BUTTON_SIZE);
        }
    }

    /**
     * The functions are collected for the runtime subclass on first use and cached for the life of
     * the bean.
     */
    public SparseArray<StickerFunction> getFunctions() {
        if (mFunctions == null) {
            mFunctions = FunctionRegistry.collect(getClass());
        }
        return mFunctions;
    }

    public Bitmap getOriginalBitmap() {
        return mOriginalBitmap;
    }

    public void setOriginalBitmap(Bitmap originalBitmap) {
        this.mOriginalBitmap = originalBitmap;
    }

    public boolean inRect(float x, float y) {
        return getRect().contains(x, y);
    }

    /**
     * Passes the shared working bitmap between helpers in combined mode. Switching to 1 starts the
     * doodle helper from the warp's operation bitmap, and switching to 4 gives the warp helper the
     * doodle's source bitmap. Any other value, or the mode already active, changes nothing.
     */
    public void switchToMode(int mode) {
        if (mActiveMode == mode) {
            return;
        }
        if (mode == 1) {
            mActiveMode = mode;
            getDoodleHelper().restoreBitmap(getImageWarpHelper().getOperationBitmap(getKey()));
        } else if (mode == 4) {
            mActiveMode = mode;
            Bitmap bitmap = getDoodleHelper().getSourceBitmap();
            getImageWarpHelper().setOperationBitmap(getKey(), bitmap);
        }
    }

    /**
     * Even a null bitmap marks the content as changed and triggers a redraw.
     */
    public void setCurrentBitmap(Bitmap currentBitmap) {
        this.mCurrentBitmap = currentBitmap;
        mHasChangeContent = true;
        invalidate();
    }

    public Bitmap getCurrentBitmap() {
        if (mCurrentBitmap == null) {
            return getOriginalBitmap();
        }
        return mCurrentBitmap;
    }

    public String getCurColor() {
        return mCurColor;
    }

    public boolean hasContentChanged() {
        return mHasChangeContent;
    }

    public boolean needEnsureMiniWidth() {
        return true;
    }

    /**
     * Scales the sticker up to the minimum width. For example, a width of 50 with a minimum of 100
     * gives a scale of 2. It has no effect when normal scaling is disabled.
     */
    public void ensureMiniWidth() {
        if (mRect.width() < getMiniStickerSize()) {
            changeScale(getMiniStickerSize() / mRect.width());
        }
    }

    public float getMiniStickerSize() {
        return StickerUtils.SMALLEST_SIZE;
    }

    /**
     * Scales the rect about its centre into a new RectF and then recomputes the button rects. The
     * previous rect object is left unchanged.
     */
    public void changeScale(float scale) {
        if (!canNormalScale()) {
            return;
        }
        mCacheMatrix.reset();
        mCacheMatrix.setScale(scale, scale, mRect.centerX(), mRect.centerY());
        RectF cacheRect = new RectF();
        mCacheMatrix.mapRect(cacheRect, mRect);
        setRect(cacheRect);
        countOtherRect();
    }

    public abstract float getStickerDefaultDrawHeight();

    public StickerOperationListener getEditStickerListener() {
        return mSaveListener;
    }

    public void setEditStickerListener(StickerOperationListener saveListener) {
        this.mSaveListener = saveListener;
    }

    /**
     * Reports whether the active mode has produced an edit; it returns false when neither mode 1
     * nor mode 4 is on.
     */
    public boolean isEffected() {
        if (isDoodleWarpMode()) {
            return mDoodleWarpHelper.hasUndo();
        }
        if (isModeEnable(1)) {
            return getDoodleHelper().canUndo();
        }
        if (isModeEnable(4)) {
            return getImageWarpHelper().isWarped(getKey());
        }
        return false;
    }

    public ResourceType getType() {
        return ResourceType.NORMAL_STICKER;
    }

    /**
     * The scale is the ratio of the two points' distances from the rect centre. For example,
     * moving from 10 px to 20 px from the centre gives 2. Each angle is measured against a
     * horizontal ray from the centre, and its sign is flipped when MathUtil.getLocation returns 1
     * or 2. The rotation added is the new angle minus the old one.
     */
    public void dealCurScaleAndRotation(float x1, float y1, float x2, float y2) {
        float centreX = mRect.centerX();
        float centreY = mRect.centerY();
        float x = x1 - centreX;
        float y = y1 - centreY;
        float p_x = x2 - centreX;
        float p_y = y2 - centreY;
        float scale = (float) (Math.sqrt(p_x * p_x + p_y * p_y) / Math.sqrt(x * x + y * y));
        double degree1 = MathUtil.getDegree(centreX, centreY, x1, y1, centreX + 1.0f, centreY);
        double degree2 = MathUtil.getDegree(centreX, centreY, x2, y2, centreX + 1.0f, centreY);
        int location = MathUtil.getLocation(x, y);
        int ponit_location = MathUtil.getLocation(p_x, p_y);
        degree2 = (ponit_location == 1 || ponit_location == 2) ? -degree2
                : degree2;
        degree1 = (location == 1 || location == 2) ? -degree1 : degree1;
        changeScale(scale);
        addDegree((float) (degree2 - degree1));
    }
}
