/*
 * Builds one SingleBlockView per layout block and feeds each a photo from a shared list by index;
 * setTemplet and setSourceBitmaps both rebuild those views, so they may be called in either order.
 * onMeasure fits the view to the layout's ratio, and onLayout places every block at the bounds of
 * its CollageUtils path and hands it the outline for clipping and hit tests. Every touch goes
 * through onTouchEvent, which tells a tap (edit panel via the cover delegate) from a long press
 * (drag and swap). The edit methods act on the tapped block only.
 */
package com.miritix.camera.android.collage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.miritix.camera.android.collage.CollageCoverDelegate;
import com.miritix.camera.android.collage.entity.CollageLayout;
import com.miritix.camera.android.collage.entity.Ratios;
import com.miritix.camera.android.collage.utils.CollageUtils;
import com.miritix.camera.android.util.RectUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays the photos into the blocks of a collage layout, at the layout's ratio. A layout with more
 * blocks than photos reuses them in turn. A tap opens a block's edit panel (rotate, flip, filter,
 * replace act on that block); a long press picks the block up, and dropping it on another block
 * swaps their photos.
 */
public class SimpleCollageView extends ViewGroup {
    /**
     * Photos shared by index: several blocks can show the same entry, and replacing an entry
     * updates all of them.
     */
    private final List<Bitmap> sources = new ArrayList<>();
    private final List<SingleBlockView> blockViews = new ArrayList<>();
    private CollageLayout templet;
    private CollageCoverDelegate coverDelegate;
    /**
     * Passed to CollageUtils.createPath for every block, so a change needs a new layout pass, not
     * just a redraw.
     */
    private int distanceProgress;
    /**
     * The block that receives rotation, flip and bitmap changes; a tap sets it, while setTemplet,
     * cancelSelectEdit and destory clear it.
     */
    private SingleBlockView selected;
    /**
     * The block under the current gesture's down event, or null between gestures.
     */
    private SingleBlockView pressed;
    private boolean dragging;
    private boolean moved;
    private float downX;
    private float downY;
    private final int touchSlop;
    /**
     * Posted on down and removed on up, cancel or a move past the slop, so it only fires for a
     * press held in place for the long-press timeout.
     */
    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            if (pressed != null && coverDelegate != null) {
                dragging = true;
                pressed.inChange = true;
                coverDelegate.showCollageCover(pressed, downX, downY);
            }
        }
    };

    public SimpleCollageView(Context context) {
        this(context, null);
    }

    public SimpleCollageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Rebuilding the views resets every block's turns, mirrors and filters, because new views
     * start clean.
     */
    public void setSourceBitmaps(List<Bitmap> bitmaps) {
        sources.clear();
        sources.addAll(bitmaps);
        if (templet != null) {
            setTemplet(templet);
        }
    }

    public void setTemplet(CollageLayout layout) {
        templet = layout;
        selected = null;
        removeAllViews();
        blockViews.clear();
        for (int i = 0; i < layout.getBlockCount(); i++) {
            // With 3 photos and 5 blocks the indices run 0, 1, 2, 0, 1; with no photos every block
            // gets 0 and no bitmap.
            int sourceIndex = sources.isEmpty() ? 0 : i % sources.size();
            SingleBlockView view = new SingleBlockView(getContext(), layout.getBlock(i), sourceIndex);
            if (!sources.isEmpty()) {
                // Source and display start equal; a filter later replaces only the display bitmap.
                view.setBitmaps(sources.get(sourceIndex), sources.get(sourceIndex));
            }
            blockViews.add(view);
            addView(view);
        }
        requestLayout();
    }

    public void setCoverDelegate(CollageCoverDelegate delegate) {
        coverDelegate = delegate;
    }

    public void setDistanceProgress(int progress) {
        distanceProgress = progress;
        requestLayout();
    }

    /**
     * Counts photos, not layout blocks.
     */
    public int getTempletNumber() {
        return sources.size();
    }

    /** Turns the block being edited by another {@code degrees}. */
    public void rotation(int degrees) {
        if (selected != null) {
            // Negative turns stay negative, for example 0 + -90 gives -90, while 270 + 90 wraps to
            // 0.
            selected.rotation = (selected.rotation + degrees) % 360;
            selected.invalidate();
        }
    }

    /** Mirrors the block being edited, left-right or top-bottom. */
    public void flip(boolean horizontal) {
        if (selected != null) {
            if (horizontal) {
                selected.flipH = !selected.flipH;
            } else {
                selected.flipV = !selected.flipV;
            }
            selected.invalidate();
        }
    }

    /**
     * Puts a new photo in place of the edited block's photo, in every block that shows it.
     * Returns the photo's index, or -1 when no block is being edited.
     */
    public int changeBitmap(Bitmap bitmap) {
        if (selected == null) {
            return -1;
        }
        int index = selected.sourceIndex;
        sources.set(index, bitmap);
        for (SingleBlockView view : blockViews) {
            if (view.sourceIndex == index) {
                // Resets any filter on these blocks, since display becomes the new bitmap, but
                // keeps their turns and mirrors.
                view.setBitmaps(bitmap, bitmap);
            }
        }
        return index;
    }

    /** Shows {@code result} (the filtered {@code source}) in the block being edited. */
    public void changeBitmap(Bitmap source, Bitmap result) {
        if (selected != null) {
            // Other blocks sharing this photo keep their own look.
            selected.setBitmaps(source, result);
        }
    }

    public void cancelSelectEdit() {
        selected = null;
    }

    public RectF getViewRect() {
        return RectUtils.getViewRect(this);
    }

    /** The whole collage as one picture, at this view's size. */
    public Bitmap getCollageBitmap() {
        // Bitmap.createBitmap rejects zero sizes, so an unlaid-out view still yields a 1x1
        // picture; the white shows through gaps between blocks.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        draw(canvas);
        return bitmap;
    }

    public void setAllViewNotInChange() {
        for (SingleBlockView view : blockViews) {
            view.inChange = false;
        }
    }

    public void destory() {
        // A pending long press would otherwise fire on cleared state after teardown.
        removeCallbacks(longPress);
        removeAllViews();
        blockViews.clear();
        sources.clear();
        selected = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (templet != null && width > 0 && height > 0) {
            // The ratio is width over height: for 1080x1920 and ratio 1, 0.5625 is not larger, so
            // height becomes 1080 and the view is 1080x1080.
            float ratio = Ratios.ratios[templet.getRatio().ordinal()];
            if ((float) width / height > ratio) {
                width = Math.round(height * ratio);
            } else {
                height = Math.round(width / ratio);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        RectF bounds = new RectF();
        for (SingleBlockView view : blockViews) {
            Path path = CollageUtils.createPath(view.block, width, height, distanceProgress, 0);
            path.computeBounds(bounds, true);
            // Floor and ceil make the child cover the whole path, for example bounds 10.4 to 99.6
            // become 10 to 100.
            int left = (int) Math.floor(bounds.left);
            int top = (int) Math.floor(bounds.top);
            int right = (int) Math.ceil(bounds.right);
            int bottom = (int) Math.ceil(bounds.bottom);
            view.measure(MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY));
            view.layout(left, top, right, bottom);
            // The child shifts the path into its own coordinates and builds its hit region from
            // it.
            view.setOutline(path, left, top, right - left, bottom - top);
        }
    }

    private SingleBlockView blockAt(float x, float y) {
        for (SingleBlockView view : blockViews) {
            // When outlines overlap, the block earliest in the list wins.
            if (view.containsPoint(x, y)) {
                return view;
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Children never see touches; the whole gesture is handled here.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressed = blockAt(x, y);
                downX = x;
                downY = y;
                moved = false;
                dragging = false;
                if (pressed == null) {
                    // Declining the down event means the rest of this gesture is not delivered
                    // here.
                    return false;
                }
                postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                return true;
            case MotionEvent.ACTION_MOVE:
                // dragging is only set by longPress, which checks that coverDelegate is set.
                if (dragging) {
                    coverDelegate.moveCollageCover(x, y);
                } else if (Math.hypot(x - downX, y - downY) > touchSlop) {
                    moved = true;
                    removeCallbacks(longPress);
                }
                return true;
            case MotionEvent.ACTION_UP:
                removeCallbacks(longPress);
                if (dragging) {
                    SingleBlockView target = blockAt(x, y);
                    // A drop outside every block, or back on the same block, just closes the
                    // cover.
                    if (target != null && target != pressed) {
                        swap(pressed, target);
                        coverDelegate.closeCollageCoverAndChangBitmap();
                    } else {
                        coverDelegate.closeCollageCover();
                    }
                } else if (!moved && pressed != null && coverDelegate != null) {
                    selected = pressed;
                    coverDelegate.showPopView(pressed);
                }
                // inChange on the dragged block stays set until setAllViewNotInChange.
                dragging = false;
                pressed = null;
                return true;
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPress);
                if (dragging) {
                    coverDelegate.closeCollageCover();
                }
                dragging = false;
                pressed = null;
                return true;
            default:
                return true;
        }
    }

    /** Exchanges the photos (as filtered, and their turns and mirrors) of two blocks. */
    private void swap(SingleBlockView a, SingleBlockView b) {
        // The index moves with the photo, so a later replacement of that photo reaches this block.
        int index = a.sourceIndex;
        a.sourceIndex = b.sourceIndex;
        b.sourceIndex = index;
        // The first block's bitmaps are saved before its setBitmaps overwrites them.
        Bitmap aSource = a.getSourceBitmap();
        Bitmap aDisplay = a.displayBitmap;
        a.setBitmaps(b.getSourceBitmap(), b.displayBitmap);
        b.setBitmaps(aSource, aDisplay);
        int rotation = a.rotation;
        a.rotation = b.rotation;
        b.rotation = rotation;
        boolean flipH = a.flipH;
        a.flipH = b.flipH;
        b.flipH = flipH;
        boolean flipV = a.flipV;
        a.flipV = b.flipV;
        b.flipV = flipV;
    }
}
