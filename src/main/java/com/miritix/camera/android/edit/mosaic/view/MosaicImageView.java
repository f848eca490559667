/*
 * PhotoView subclass that shows a photo, lets one finger paint mosaic strokes into the shared
 * MosaicEngine, and leaves multi-finger gestures to PhotoView's zoom and pan. setImageBitmap
 * records the bitmap and a copy scaled to the drawable's size. On the next layout that copy is
 * fitted into the display rect, handed to the engine, and mosaicReady is set. imageRect is the
 * on-screen area of the image, kept current by the matrix listener: touches are mapped through it
 * into engine pixels, and onDraw stretches the engine bitmap into it with a circular cursor on
 * top.
 */
package com.miritix.camera.android.edit.mosaic.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.edit.mosaic.bean.MosaicBean;
import com.miritix.camera.android.edit.mosaic.bean.MosaicType;
import com.miritix.camera.android.edit.mosaic.helper.MosaicEngine;
import com.miritix.camera.android.edit.mosaic.utils.OperationListener;
import com.miritix.camera.android.util.DensityUtil;
import com.miritix.camera.android.util.RectUtils;
import com.github.chrisbanes.photoview.OnMatrixChangedListener;
import com.github.chrisbanes.photoview.PhotoView;

/**
 * 这个View主要用来缓存和显示蒙板和用户绘画的区域
 */

public class MosaicImageView extends PhotoView implements View.OnTouchListener {
    /**
     * Base cursor radius in pixels, 10 dp; the drawn radius is this times the zoom scale and grows
     * with larger stroke sizes.
     */
    private static final int DEFAULT_RADIUS = DensityUtil.dpToPx(CameraApp.getApplication(), 10.0F);
    private Paint borderPaint;
    private Paint fillPaint;
    /**
     * True once the engine has been initialised for the current bitmap; cleared when the bitmap or
     * its drawable size changes, so onLayout initialises again.
     */
    private boolean mosaicReady = false;
    private boolean drawCurrentCircle = false;
    /**
     * Raw view coordinates at first, then overwritten with the position in engine bitmap pixels.
     */
    private float touchX;
    private float touchY;
    /**
     * Cursor centre in view coordinates.
     */
    private float circleX;
    private float circleY;
    private float radius = DEFAULT_RADIUS;
    /**
     * While true every touch is swallowed, so the preview cannot be painted on.
     */
    private boolean showingEffect = false;
    private MosaicEngine mosaicEngine = MosaicEngine.getInstance();
    /**
     * Intrinsic size of the current drawable, not of the view.
     */
    private int viewWidth;
    private int viewHeight;
    private MosaicType mosaicType;
    private MosaicBean mosaicBean;
    /**
     * Last bitmap passed to setImageBitmap; drawing is skipped entirely while it is null or
     * recycled.
     */
    private Bitmap mosaicBitmap;
    /**
     * Where the engine bitmap is drawn, in view coordinates; null until updateImageRect runs with
     * a bitmap.
     */
    private RectF imageRect;
    private OperationListener operationListener;
    /**
     * Copy of mosaicBitmap scaled to the drawable's intrinsic size, the source for the engine's
     * working bitmap.
     */
    private Bitmap originalBitmap;

    public MosaicImageView(Context context) {
        this(context, null);
    }

    public MosaicImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    /**
     * 该方法用于设置状态
     */
    public final void initialize() {
        // Makes sure onDraw is called so the overlay and cursor get painted.
        setWillNotDraw(false);
        //使用软件绘制
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        setOnTouchListener(this);

        /**
         * 设置缩放的大小
         */
        setMaximumScale(8.0f);
        setMediumScale(1.0f);
        setOnMatrixChangeListener(matrixChangeListener);

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(DensityUtil.dpToPx(CameraApp.getApplication(), 1.0F));

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        // Translucent black inside the cursor circle; borderPaint draws its white 1 dp outline.
        fillPaint.setColor(Color.parseColor("#33000000"));
    }

    /**
     * 设置单独绘制图形的矩形区域
     */
    public final void updateImageRect(RectF targetRect) {
        // Without a usable bitmap the previous imageRect is kept.
        if (originalBitmap == null || originalBitmap.isRecycled()) return;
        imageRect = new RectF();
        float imageWidth = originalBitmap.getWidth();
        float imageHeight = originalBitmap.getHeight();
        float targetWidth = targetRect.width();
        float targetHeight = targetRect.height();
        float scaledWidth, scaledHeight;

        // Aspect-fit into the target and centre it; e.g. a 200x100 image in a 300x300 target has
        // ratio 2 > 1, so it becomes 300x150 placed 75 px down from the top.
        if (imageWidth / imageHeight > targetWidth / targetHeight) {
            // 图片更宽，以宽度为基准缩放
            scaledWidth = targetWidth;
            scaledHeight = scaledWidth / imageWidth * imageHeight;
        } else {
            // 图片更高，以高度为基准缩放
            scaledHeight = targetHeight;
            scaledWidth = scaledHeight / imageHeight * imageWidth;
        }

        imageRect.left = targetRect.left + (targetWidth - scaledWidth) / 2;
        imageRect.top = targetRect.top + (targetHeight - scaledHeight) / 2;
        imageRect.right = imageRect.left + scaledWidth;
        imageRect.bottom = imageRect.top + scaledHeight;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs once per bitmap, after setImageBitmap has stored sizes and both bitmaps, and only
        // while mosaicReady is false.
        if (viewWidth > 0 && viewHeight > 0 && !mosaicReady && mosaicBitmap != null && !mosaicBitmap.isRecycled() && originalBitmap != null && !originalBitmap.isRecycled()) {
            updateImageRect(RectUtils.getDisplayRect((View) this));
            // The engine works on a copy sized to the on-screen rect, so its pixels line up with
            // imageRect at the current zoom.
            mosaicEngine.init(CameraApp.getApplication(), createScaledBitmap(originalBitmap, (int)imageRect.width(), (int)(imageRect.height())));
            mosaicReady = true;
        }
    }

    /**
     * 按比例缩放图片，使其适应给定的宽高
     */
    public final Bitmap createScaledBitmap(Bitmap bitmap, int width, int height) {
        int originalWidth = bitmap.getWidth();
        int originalHeight = bitmap.getHeight();

        // 计算缩放比例
        float scale = Math.min((float) width / originalWidth, (float) height / originalHeight);

        // 创建矩阵用于缩放
        Matrix matrix = new Matrix();
        // Uniform scale by the smaller ratio keeps the aspect and fits inside; e.g. 400x200 into
        // 300x300 gives min(0.75, 1.5) = 0.75 and a 300x150 result.
        matrix.postScale(scale, scale);

        // 创建缩放后的Bitmap
        return Bitmap.createBitmap(bitmap, 0, 0, originalWidth, originalHeight, matrix, true);
    }


    /**
     * On every zoom or pan the image rect follows the displayed rect, and the cursor grows or
     * shrinks with the scale.
     */
    private OnMatrixChangedListener matrixChangeListener = new OnMatrixChangedListener() {
        @Override
        public void onMatrixChanged(RectF rect) {
            updateImageRect(rect);
            radius = DEFAULT_RADIUS * getScale();
        }
    };

    @Override
    public void onDraw(Canvas canvas) {
        // Without a bitmap even PhotoView's own drawing is skipped.
        if (mosaicBitmap == null ||mosaicBitmap.isRecycled()) return;
        super.onDraw(canvas);
        if (mosaicReady && mosaicBitmap != null && !mosaicBitmap.isRecycled()) {
            Bitmap bt = mosaicEngine.getMosaicBitmap();
            if (bt != null && !bt.isRecycled()) {
                // The engine bitmap is stretched into imageRect, covering the photo drawn by super
                // and following zoom and pan.
                canvas.drawBitmap(bt, null, imageRect, null);
                //绘制当前光标
                if (drawCurrentCircle) {
                    drawCursor(canvas, circleX, circleY, borderPaint);
                }
            }
        }
    }

    public final void drawCursor(Canvas canvas, float centerX, float centerY, Paint paint) {
        // Fill first, then outline, so the border stays on top.
        canvas.drawCircle(centerX, centerY, radius, fillPaint);
        canvas.drawCircle(centerX, centerY, radius, paint);
    }


    @Override
    public void setImageBitmap(Bitmap bitmap) {
       this.setImageBitmap(bitmap, false);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap, boolean backup) {
        super.setImageBitmap(bitmap, backup);
        // Readiness is dropped when there is no old or new bitmap, or when a different bitmap has
        // other dimensions; a same-size replacement keeps the engine as it is.
        if (mosaicBitmap == null || bitmap == null || mosaicBitmap != bitmap && (mosaicBitmap.getWidth() != bitmap.getWidth() || mosaicBitmap.getHeight() != bitmap.getHeight())) {
            mosaicReady = false;
        }
        mosaicBitmap = bitmap;
        if (bitmap != null) {
            Drawable drawable = getDrawable();
            if (drawable != null) {
                // A change in drawable size also forces a fresh engine setup on the next layout.
                if (mosaicReady && (viewWidth != drawable.getIntrinsicWidth() || viewHeight != drawable.getIntrinsicHeight())) {
                    mosaicReady = false;
                }
                viewWidth = drawable.getIntrinsicWidth();
                viewHeight = drawable.getIntrinsicHeight();
                // This drawable-sized copy is what onLayout later fits and hands on to the engine.
                originalBitmap = Bitmap.createScaledBitmap(bitmap, viewWidth, viewHeight, true);
            } else {
                mosaicReady = false;
            }
        } else {
            mosaicReady = false;
        }
    }

    public void setDrawCurrentCircle(boolean drawCurrentCircle) {
        this.drawCurrentCircle = drawCurrentCircle;
        invalidate();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (showingEffect) {
            return true;
        }
        // Two or more pointers go to PhotoView's attacher for zoom and pan and hide the cursor; a
        // single touch paints only once a mosaic type is set, and every event is consumed.
        if (event.getPointerCount() != 1) {
            setDrawCurrentCircle(false);
            getAttacher().onTouch(this, event);
        } else if (mosaicType != null) {
            //手指滑动
            touchX = (int) event.getX();
            touchY = (int) event.getY();
            //设置当前光标的位置
            circleX = touchX;
            circleY = touchY;

            //将触摸坐标换算到马赛克图片的尺寸
            int w = mosaicEngine.getBitmapWidth();
            int h = mosaicEngine.getBitmapHeight();

            if (w > 0) {
                // Maps view x into engine pixels: with imageRect left 100, width 500 and an engine
                // width of 1000, a touch at 350 gives (350 - 100) / 0.5 = 500.
                touchX = (int) ((touchX - imageRect.left) / ((imageRect.right - imageRect.left) / w));
            }

            if (h > 0) {
                touchY = (int) ((touchY - imageRect.top) / ((imageRect.bottom - imageRect.top) / h));
            }
            setDrawCurrentCircle(true);

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    //按下
                    mosaicEngine.touchDown((int) touchX, (int) touchY);
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    //移动
                    mosaicEngine.touchMove((int) touchX, (int) touchY);
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    //抬起
                    setDrawCurrentCircle(false);
                    mosaicEngine.touchUp();
                    invalidate();
                    if (operationListener != null) {
                        operationListener.onChanged();
                    }
                    break;
            }
        }
        return true;
    }

    /**
     * 将画笔尺寸转化成我们的项目中的尺寸
     * @param radius
     */
    public void setStrokeSize(int radius, boolean showCircle) {
        // The radius parameter shadows the field: the field is the on-screen cursor radius, the
        // parameter the engine's stroke size.
        if (showCircle) {
            // Only sizes above 25 resize and show the cursor, centred in the view; e.g. 75 gives
            // (1 + 50/50) x DEFAULT_RADIUS, twice the base, times the zoom scale. Sizes of 25 or
            // less still reach the engine but leave the cursor as it was.
            if (radius > 25) {
                this.radius = (DEFAULT_RADIUS + (((float)(radius - 25) / 50f) * DEFAULT_RADIUS)) * getScale();
                circleX = getWidth() / 2;
                circleY = getHeight() / 2;
                setDrawCurrentCircle(true);
            }
            mosaicEngine.setStrokeSize(radius);
        } else {
            // Hiding the cursor does not pass the size to the engine.
            setDrawCurrentCircle(false);
        }
    }

    /**
     * 显示马赛克效果
     */
    public void showEffect(boolean showEffect) {
        // The flag blocks touches while true; the engine switches to the effect view whatever the
        // flag.
        this.showingEffect = showEffect;
        mosaicEngine.showEffect();
        invalidate();
    }

    /***
     * 显示原图效果
     */
    public void showOriginalBitmap(boolean showOriginalBitmap) {
        // Same flag as showEffect, so touches stay blocked while the original is shown; the engine
        // call does not depend on the argument.
        this.showingEffect = showOriginalBitmap;
        mosaicEngine.showOriginal();
        invalidate();
    }

    /**
     * 是否能够进行撤销动作
     * @return
     */
    public boolean canUndo() {
         return mosaicEngine.canUndo();
    }

    /**
     * 是否能够进行恢复
     * @return
     */
    public boolean canRedo() {
        return mosaicEngine.canRedo();
    }

    /**
     * 撤销操作
     */
    public void undo() {
        mosaicEngine.undo();
        invalidate();
        if (operationListener != null) {
            operationListener.onChanged();
        }
    }

    /**
     * 恢复
     */
    public void redo() {
        mosaicEngine.redo();
        invalidate();
        if (operationListener != null) {
            operationListener.onChanged();
        }
    }

    /**
     * 合并两张Bitmap
     * @return
     */
    public Bitmap getCombinedBitmap() {
        return mosaicEngine.getCombinedBitmap();
    }

    /**
     * 获取图像是否发生了修改
     * @return
     */
    public boolean isChanged() {
        // Reports a change exactly when the engine has something to undo.
        return mosaicEngine.canUndo();
    }

    /**
     * 重置所有的内容
     */
    public void reset() {
        // Clears the engine, the type and the cursor size, then setImageBitmap(null) marks the
        // view not ready.
        mosaicEngine.reset();
        mosaicType = null;
        radius = DEFAULT_RADIUS;
        if (mosaicBitmap != null && !mosaicBitmap.isRecycled()) {
            mosaicBitmap = null;
        }
        setImageBitmap((Bitmap)null);
    }

    /**
     * 设置马赛克的采样区域
     * @param mosaicBean
     */
    public void setMosaicType(MosaicBean mosaicBean) {
        // The engine gets the whole bean; here mosaicType only gates touch painting.
        mosaicType = mosaicBean.getType();
        this.mosaicBean = mosaicBean;
        mosaicEngine.setMosaicBean(mosaicBean);
    }

    public String getMosaicName() {
        // Null until a type has been chosen.
        if (mosaicBean != null) {
            return mosaicBean.getMosaicName();
        }
        return null;
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }
}
