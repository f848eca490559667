package com.miritix.camera.android.collage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;
import android.view.View;

import com.miritix.camera.android.collage.entity.CollageBlock;

/**
 * One block of a collage: its photo, centre-cropped into the block's outline, turned and mirrored
 * as the user asked. The view sits at the block's bounds inside the collage; its outline is in
 * the view's own coordinates.
 */
public class SingleBlockView extends View {
    final CollageBlock block;
    int sourceIndex;
    private Bitmap sourceBitmap;
    Bitmap displayBitmap;
    private final Path outline = new Path();
    private final Region region = new Region();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    int rotation;
    boolean flipH;
    boolean flipV;
    boolean inChange;

    public SingleBlockView(Context context, CollageBlock block, int sourceIndex) {
        super(context);
        this.block = block;
        this.sourceIndex = sourceIndex;
    }

    void setBitmaps(Bitmap source, Bitmap display) {
        sourceBitmap = source;
        displayBitmap = display;
        invalidate();
    }

    /** The block's outline in collage coordinates; this view sits at (left, top), width x height. */
    void setOutline(Path collagePath, int left, int top, int width, int height) {
        outline.set(collagePath);
        outline.offset(-left, -top);
        region.setPath(outline, new Region(0, 0, width, height));
    }

    boolean containsPoint(float x, float y) {
        return region.contains(Math.round(x - getLeft()), Math.round(y - getTop()));
    }

    public Bitmap getSourceBitmap() {
        return sourceBitmap;
    }

    /** What the block shows now, scaled so that its longer side is at most maxSide. */
    public Bitmap getCurrentBitmap(int maxSide) {
        int w = Math.max(1, getWidth());
        int h = Math.max(1, getHeight());
        float scale = Math.min(1f, (float) maxSide / Math.max(w, h));
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(scale, scale);
        draw(canvas);
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (displayBitmap == null || displayBitmap.isRecycled()) {
            return;
        }
        canvas.save();
        canvas.clipPath(outline);
        canvas.drawBitmap(displayBitmap, imageMatrix(displayBitmap), paint);
        canvas.restore();
    }

    /** Centre-crops the bitmap, turned by rotation and mirrored, into the view. */
    private Matrix imageMatrix(Bitmap bitmap) {
        boolean quarterTurn = rotation % 180 != 0;
        float bw = quarterTurn ? bitmap.getHeight() : bitmap.getWidth();
        float bh = quarterTurn ? bitmap.getWidth() : bitmap.getHeight();
        float scale = Math.max(getWidth() / bw, getHeight() / bh);
        Matrix matrix = new Matrix();
        matrix.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        matrix.postRotate(rotation);
        matrix.postScale(flipH ? -scale : scale, flipV ? -scale : scale);
        matrix.postTranslate(getWidth() / 2f, getHeight() / 2f);
        return matrix;
    }
}
