/*
 * Shows one image file, first through a whole-image preview and then, once zoomed past the
 * preview's detail, through tiles decoded by a BitmapRegionDecoder. setBitmapPath picks the file
 * and resume starts loading. The decoder and the preview are made on taskCache's threads and
 * posted to onDecoderReady on the UI thread, which drops them if the path changed or loading was
 * cancelled. Gestures and TileFlingController animations change only scale and the two offsets.
 * onDraw turns those into a matrix, draws the preview, then draws cached tiles and requests
 * missing ones, whose results are posted back into the tiles LRU.
 */
package com.miritix.camera.android.image.tile.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.LruCache;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.miritix.camera.android.image.tile.cache.RegionTaskCache;
import com.miritix.camera.android.image.tile.cache.TileCacheManager;
import com.miritix.camera.android.image.tile.cache.TileLoader;
import com.miritix.camera.android.image.tile.execute.DecodeCallback;
import com.miritix.camera.android.image.tile.execute.DecodeFuture;
import com.miritix.camera.android.image.tile.util.ImageUtil;

import java.util.HashSet;
import java.util.Set;

/**
 * A big image, fitted to the view, that zooms (pinch, double tap) and pans (drag, fling). A
 * preview of the whole image shows first; once zoomed past it, the visible part is decoded in
 * tiles at the sample size of the zoom.
 */
public class TileImageView extends View {
    /**
     * Side of a decoded tile in bitmap pixels. In image pixels a tile spans TILE_SIZE times the
     * sample size, which is 512 at sample 2.
     */
    private static final int TILE_SIZE = 256;
    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2.5f;

    public interface OnDecodeListener {
        void onDecodeFinished(View view, boolean isSucceed);
    }

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    private String path;
    private int degree;
    private boolean cachePreview;
    private RegionTaskCache taskCache;
    /**
     * Set while the decoder request is out, and kept after it ends until cancel or recycle. resume
     * checks it, together with decoder, so loading never starts twice.
     */
    private DecodeFuture<BitmapRegionDecoder> decoderFuture;
    private BitmapRegionDecoder decoder;
    private Bitmap preview;
    private int imageWidth;
    private int imageHeight;
    /** Zoom relative to the fitted size, 1 to MAX_SCALE, and the top left of the shown image. */
    private float scale = 1f;
    private float offsetX;
    private float offsetY;
    private final Matrix matrix = new Matrix();
    private final Matrix inverse = new Matrix();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * Decoded tiles bounded at 16 MB of bitmap bytes and keyed sample:col:row. A tile at sample 2,
     * column 3, row 1 is 2:3:1, so zoom levels never share entries.
     */
    private final LruCache<String, Bitmap> tiles = new LruCache<String, Bitmap>(16 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    /**
     * Keys of tiles already submitted, so a tile is not submitted again on each frame; guarded by
     * locking the set itself.
     */
    private final Set<String> pendingTiles = new HashSet<String>();
    private final TileFlingController flingController;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private OnDecodeListener decodeListener;
    private OnViewTapListener tapListener;

    public TileImageView(Context context) {
        super(context);
        flingController = new TileFlingController(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                flingController.stop();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (tapListener != null) {
                    tapListener.onViewTap(TileImageView.this, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Above the fitted size a double tap returns to 1; otherwise it zooms to
                // DOUBLE_TAP_SCALE about the tap point. computeScroll plays the change.
                float target = scale > 1f ? 1f : DOUBLE_TAP_SCALE;
                flingController.startScroll(e.getX(), e.getY(), scale, target);
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // The distances run from the later point to the earlier one, so they are negated
                // to move the image with the finger.
                moveBy(-dx, -dy);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                if (scale > 1f) {
                    flingController.fling(0, 0, Math.round(vx), Math.round(vy), -getWidth() * 8, getWidth() * 8,
                            -getHeight() * 8, getHeight() * 8);
                    postInvalidateOnAnimation();
                }
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomTo(scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    /**
     * The image shows turned by degree. cachePreview keeps the preview in TileCacheManager's memory
     * and disk cache, so reopening the image shows it at once. Loading starts with resume().
     */
    public void setBitmapPath(String path, int degree, boolean cachePreview, RegionTaskCache taskCache) {
        // Cancelling and clearing first makes late results for the old image drop: decoder
        // callbacks see another path, and tile callbacks see another decoder.
        cancel();
        recycle();
        this.path = path;
        // Normalises into 0 to 359 even for negative input: -90 becomes 270 and 450 becomes 90.
        this.degree = ((degree % 360) + 360) % 360;
        this.cachePreview = cachePreview;
        this.taskCache = taskCache;
    }

    public void setDecodeListener(OnDecodeListener listener) {
        this.decodeListener = listener;
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        this.tapListener = listener;
    }

    /** Starts loading the image unless it is shown or loading already. */
    public void resume() {
        if (path == null || taskCache == null || decoder != null || decoderFuture != null) {
            return;
        }
        final String loadPath = path;
        if (cachePreview) {
            preview = TileCacheManager.getInstance().getBitmap(loadPath);
        }
        decoderFuture = taskCache.submitTask(TileLoader.decoderRequest(loadPath),
                new DecodeCallback<BitmapRegionDecoder>() {
                    @Override
                    public void onDecoded(DecodeFuture<BitmapRegionDecoder> future) {
                        // This runs on the decoding thread, so the preview is made here too and
                        // only the finished pair is posted to the UI thread.
                        final BitmapRegionDecoder result = future.get();
                        final Bitmap previewBitmap = result == null ? null : loadPreview(loadPath, result, future);
                        post(new Runnable() {
                            @Override
                            public void run() {
                                onDecoderReady(loadPath, result, previewBitmap);
                            }
                        });
                    }
                });
    }

    /** Runs on the decoding thread; the preview is about 1024 px on its long side. */
    private Bitmap loadPreview(String loadPath, BitmapRegionDecoder result, DecodeFuture<BitmapRegionDecoder> future) {
        if (cachePreview) {
            Bitmap cached = TileCacheManager.getInstance().getBitmap(loadPath);
            if (cached != null) {
                return cached;
            }
            // Runs RegionTaskCache's BitmapLoadCallback on this same future, then reads whatever
            // it left in TileCacheManager for the path; the result is null when nothing is there.
            taskCache.new BitmapLoadCallback(loadPath).onDecoded(future);
            return TileCacheManager.getInstance().getBitmap(loadPath);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // For a 4000 by 3000 image the scale is 0.256, giving sample 2 and a 2000 by 1500 preview.
        options.inSampleSize = ImageUtil.getSampleSize(1024f / Math.max(result.getWidth(), result.getHeight()));
        return result.decodeRegion(new Rect(0, 0, result.getWidth(), result.getHeight()), options);
    }

    private void onDecoderReady(String loadPath, BitmapRegionDecoder result, Bitmap previewBitmap) {
        // Ignores results for a path that has been replaced, or that arrive after cancel or
        // recycle cleared decoderFuture.
        if (!loadPath.equals(path) || decoderFuture == null) {
            return;
        }
        boolean succeed = result != null && !result.isRecycled();
        if (succeed) {
            decoder = result;
            imageWidth = result.getWidth();
            imageHeight = result.getHeight();
            if (previewBitmap != null) {
                preview = previewBitmap;
            }
            resetPosition();
            invalidate();
        }
        if (decodeListener != null) {
            decodeListener.onDecodeFinished(this, succeed);
        }
    }

    /** Stops the pending decodes; resume() starts them again. */
    public void cancel() {
        if (decoderFuture != null) {
            decoderFuture.cancel();
            if (taskCache != null && path != null) {
                taskCache.removeTask(path);
            }
            decoderFuture = null;
        }
        flingController.stop();
    }

    /** Drops the tiles and the shown image. The decoder and preview stay in TileCacheManager. */
    public void recycle() {
        // Clearing the pending keys lets tiles be requested again later; results still in flight
        // are dropped by their decoder check.
        synchronized (pendingTiles) {
            pendingTiles.clear();
        }
        tiles.evictAll();
        decoder = null;
        preview = null;
        decoderFuture = null;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fitted size depends on the view size, so any resize returns to zoom 1 and recentres.
        resetPosition();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event. The scale detector goes first, so scale is current when
        // the gesture detector handles pans and flings.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // While zoomed, the pager must not take the drag.
        if (getParent() != null) {
            // The request is also made while two or more fingers are down, so a pinch that starts
            // at zoom 1 is not taken as a swipe.
            getParent().requestDisallowInterceptTouchEvent(scale > 1f || event.getPointerCount() > 1);
        }
        return true;
    }

    @Override
    public void computeScroll() {
        TileFlingController.ScrollPoint point = flingController.advance();
        if (point == null) {
            return;
        }
        // In state 3 the point carries a scale in x and a focus in xOffset and yOffset; in any
        // other state it carries a move in x and y.
        if (flingController.getState() == 3) {
            zoomTo(point.x, point.xOffset, point.yOffset);
        } else {
            moveBy(point.x, point.y);
        }
        postInvalidateOnAnimation();
    }

    private boolean isShowable() {
        return imageWidth > 0 && imageHeight > 0 && getWidth() > 0 && getHeight() > 0;
    }

    private boolean isTurned() {
        return degree == 90 || degree == 270;
    }

    /** View pixels per image pixel at the fitted size. */
    private float fitScale() {
        float w = isTurned() ? imageHeight : imageWidth;
        float h = isTurned() ? imageWidth : imageHeight;
        // The smaller ratio fits the whole image. A 4000 by 3000 image in a 1080 by 1920 view
        // gives min(0.27, 0.64) = 0.27; turned by 90 it gives min(0.36, 0.48) = 0.36.
        return Math.min(getWidth() / w, getHeight() / h);
    }

    private void resetPosition() {
        scale = 1f;
        offsetX = 0;
        offsetY = 0;
        if (isShowable()) {
            clampOffsets();
        }
    }

    private void zoomTo(float newScale, float focusX, float focusY) {
        if (!isShowable()) {
            return;
        }
        // The scale is clamped first, so a pinch can never go below the fitted size or beyond
        // MAX_SCALE.
        newScale = Math.max(1f, Math.min(MAX_SCALE, newScale));
        float ratio = newScale / scale;
        // Keeps the image point under the focus fixed. With focus 500, offset 100 and ratio 2, the
        // point was 400 px from the image's left edge and is now 800, so the offset becomes -300.
        offsetX = focusX - (focusX - offsetX) * ratio;
        offsetY = focusY - (focusY - offsetY) * ratio;
        scale = newScale;
        clampOffsets();
        invalidate();
    }

    private void moveBy(float dx, float dy) {
        if (!isShowable()) {
            return;
        }
        offsetX += dx;
        offsetY += dy;
        clampOffsets();
        invalidate();
    }

    /** A side smaller than the view is centred, a larger one may not leave a gap at its edges. */
    private void clampOffsets() {
        float s = fitScale() * scale;
        float shownW = (isTurned() ? imageHeight : imageWidth) * s;
        float shownH = (isTurned() ? imageWidth : imageHeight) * s;
        // With a 1080 px view width, an image shown 2160 wide keeps offsetX between -1080 and 0,
        // and one shown 900 wide gets offsetX 90.
        offsetX = shownW <= getWidth() ? (getWidth() - shownW) / 2 : Math.max(getWidth() - shownW, Math.min(0, offsetX));
        offsetY = shownH <= getHeight() ? (getHeight() - shownH) / 2 : Math.max(getHeight() - shownH, Math.min(0, offsetY));
    }

    /** Image pixels to view pixels: turned, then scaled, then placed at the offsets. */
    private void updateMatrix() {
        matrix.setRotate(degree);
        RectF bounds = new RectF(0, 0, imageWidth, imageHeight);
        matrix.mapRect(bounds);
        // Rotating about the origin moves the image off 0,0. At 90 degrees the bounds become -H,0
        // to 0,W, so this shifts the image back by H.
        matrix.postTranslate(-bounds.left, -bounds.top);
        float s = fitScale() * scale;
        matrix.postScale(s, s);
        matrix.postTranslate(offsetX, offsetY);
        matrix.invert(inverse);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isShowable() || (preview == null && decoder == null)) {
            return;
        }
        updateMatrix();
        canvas.save();
        canvas.concat(matrix);
        if (preview != null && !preview.isRecycled()) {
            // The preview is stretched over the full image size in image pixels, so the matrix
            // scales it like the tiles whatever its own resolution.
            canvas.drawBitmap(preview, null, new RectF(0, 0, imageWidth, imageHeight), paint);
        }
        float shownScale = fitScale() * scale;
        // Tiles are drawn over the preview once the image is shown larger than the preview's own
        // resolution. A 2000 px wide preview of a 4000 px image gives 0.5, so at a fit scale of
        // 0.27 the zoom must pass about 1.85.
        if (decoder != null && (preview == null || shownScale > (float) preview.getWidth() / imageWidth)) {
            drawTiles(canvas, ImageUtil.getSampleSize(shownScale));
        }
        canvas.restore();
    }

    /** Draws the decoded tiles of the visible part and asks for the missing ones. */
    private void drawTiles(Canvas canvas, int sampleSize) {
        RectF visible = new RectF(0, 0, getWidth(), getHeight());
        // For a turned image the result is the bounding box of the view in image pixels.
        inverse.mapRect(visible);
        int step = TILE_SIZE * sampleSize;
        // Integer division turns pixels into tile indices. Left and top are floored at 0, and
        // right and bottom are capped at the last tile: (4000 - 1) / 512 = 7 for a 4000 px width
        // at step 512.
        int left = Math.max(0, (int) visible.left / step);
        int top = Math.max(0, (int) visible.top / step);
        int right = Math.min((imageWidth - 1) / step, (int) visible.right / step);
        int bottom = Math.min((imageHeight - 1) / step, (int) visible.bottom / step);
        for (int row = top; row <= bottom; row++) {
            for (int col = left; col <= right; col++) {
                Rect region = new Rect(col * step, row * step, Math.min(imageWidth, (col + 1) * step),
                        Math.min(imageHeight, (row + 1) * step));
                String key = sampleSize + ":" + col + ":" + row;
                Bitmap tile = tiles.get(key);
                if (tile != null) {
                    canvas.drawBitmap(tile, null, new RectF(region), paint);
                } else {
                    requestTile(key, region, sampleSize);
                }
            }
        }
    }

    private void requestTile(final String key, Rect region, int sampleSize) {
        synchronized (pendingTiles) {
            // add returns false for a key already pending, so each tile is submitted once however
            // many frames draw it.
            if (!pendingTiles.add(key)) {
                return;
            }
        }
        final BitmapRegionDecoder tileDecoder = decoder;
        taskCache.executor.submit(TileLoader.tileRequest(path, tileDecoder, region, sampleSize),
                new DecodeCallback<Bitmap>() {
                    @Override
                    public void onDecoded(DecodeFuture<Bitmap> future) {
                        final Bitmap tile = future.get();
                        post(new Runnable() {
                            @Override
                            public void run() {
                                synchronized (pendingTiles) {
                                    // The key is freed even on failure, so a null tile is asked
                                    // for again on a later draw.
                                    pendingTiles.remove(key);
                                }
                                // A tile made by a decoder no longer shown, after recycle or a new
                                // image, is discarded.
                                if (tile != null && decoder == tileDecoder) {
                                    tiles.put(key, tile);
                                    invalidate();
                                }
                            }
                        });
                    }
                });
    }
}
