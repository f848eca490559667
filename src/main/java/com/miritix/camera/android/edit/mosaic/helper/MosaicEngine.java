/*
 * A single shared instance holds three pixel buffers. original is the untouched photo, result is
 * the photo with strokes, and mosaicBitmap is what the view shows. Each style is a whole-picture
 * pattern built from original on first use, and a stroke copies that pattern's pixels into result
 * under the brush. Calls must come in order: init, then setMosaicBean, then touchDown, touchMove
 * and touchUp. Strokes without a bean are ignored, and touchUp moves the stroke onto the undo
 * stack.
 */
package com.miritix.camera.android.edit.mosaic.helper;

import android.content.Context;
import android.graphics.Bitmap;

import com.miritix.camera.android.edit.mosaic.bean.MPoint;
import com.miritix.camera.android.edit.mosaic.bean.MosaicBean;
import com.miritix.camera.android.edit.mosaic.bean.MosaicTriangle;
import com.miritix.camera.android.edit.mosaic.bean.MosaicType;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The mosaic brush. It holds the picture being edited, turns every pixel a stroke passes over into
 * the chosen mosaic style (the eraser brings the original back), and keeps the strokes for undo
 * and redo: undo replays the remaining strokes on the original, so it restores the pixels exactly.
 * Coordinates are pixels of the bitmap given to {@link #init}.
 */
public class MosaicEngine {

    /**
     * Created on first getInstance; only that method is synchronized.
     */
    private static MosaicEngine instance;

    /** The stroke size the brush starts with; the brush radius is 10dp at this size. */
    private static final int DEFAULT_STROKE_SIZE = 25;

    private int width;
    private int height;
    /**
     * Row-major ARGB, width * height entries. It is only read after init and also serves as the
     * eraser's pattern.
     */
    private int[] original;
    /**
     * Holds finished strokes and the one in progress; getCombinedBitmap copies from here.
     */
    private int[] result;
    private Bitmap mosaicBitmap;
    private boolean showingOriginal;
    private float density = 1f;
    private int strokeSize = DEFAULT_STROKE_SIZE;
    private MosaicBean mosaicBean;
    /**
     * Cached patterns are cleared with the picture, because each is built from original.
     */
    private final Map<MosaicType, int[]> patterns = new EnumMap<>(MosaicType.class);
    /**
     * Null between strokes; touchMove starts one if needed.
     */
    private Stroke currentStroke;
    /**
     * Last element is the newest stroke; redoStrokes works the same way.
     */
    private final List<Stroke> undoStrokes = new ArrayList<>();
    private final List<Stroke> redoStrokes = new ArrayList<>();

    /** One finger stroke: its style, brush radius and the points it went through. */
    private static class Stroke {
        final MosaicType type;
        /**
         * Fixed at touchDown, so a later size change doesn't alter a stroke's replay.
         */
        final float radius;
        final List<MPoint> points = new ArrayList<>();

        Stroke(MosaicType type, float radius) {
            this.type = type;
            this.radius = radius;
        }
    }

    public static synchronized MosaicEngine getInstance() {
        if (instance == null) {
            instance = new MosaicEngine();
        }
        return instance;
    }

    /** Starts editing the given picture, with no strokes; the style and stroke size stay. */
    public void init(Context context, Bitmap bitmap) {
        // Drops the old picture's patterns and history before taking the new one.
        clearPicture();
        density = context.getResources().getDisplayMetrics().density;
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        original = new int[width * height];
        bitmap.getPixels(original, 0, width, 0, 0, width, height);
        // A separate copy, so painting never changes original.
        result = original.clone();
        mosaicBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mosaicBitmap.setPixels(result, 0, width, 0, 0, width, height);
    }

    /** The picture to show: the strokes applied, or the original while it is shown. */
    public Bitmap getMosaicBitmap() {
        return mosaicBitmap;
    }

    public int getBitmapWidth() {
        return width;
    }

    public int getBitmapHeight() {
        return height;
    }

    public void setStrokeSize(int strokeSize) {
        this.strokeSize = strokeSize;
    }

    public void setMosaicBean(MosaicBean mosaicBean) {
        this.mosaicBean = mosaicBean;
    }

    public void touchDown(int x, int y) {
        if (result == null || mosaicBean == null) {
            return;
        }
        // Matches the cursor the view draws: 10dp at size 25, growing by 10dp for every 50.
        float radius = Math.max(1f, density * 10f * (1f + (strokeSize - DEFAULT_STROKE_SIZE) / 50f));
        // Example: density 2 and size 75 give 2 * 10 * 2 = 40 pixels; size 0 gives 10. Math.max
        // keeps at least one pixel for sizes at or below -25.
        currentStroke = new Stroke(mosaicBean.getType(), radius);
        addPoint(x, y);
    }

    public void touchMove(int x, int y) {
        // A move with no down still starts a stroke, so no part of the drag is lost.
        if (currentStroke == null) {
            touchDown(x, y);
        } else {
            addPoint(x, y);
        }
    }

    public void touchUp() {
        if (currentStroke != null) {
            undoStrokes.add(currentStroke);
            // A new stroke empties redo, so redo works only after undo with no painting in
            // between.
            redoStrokes.clear();
            currentStroke = null;
        }
    }

    public void showEffect() {
        showingOriginal = false;
        refresh();
    }

    public void showOriginal() {
        showingOriginal = true;
        refresh();
    }

    public boolean canUndo() {
        return !undoStrokes.isEmpty();
    }

    public boolean canRedo() {
        return !redoStrokes.isEmpty();
    }

    public void undo() {
        if (undoStrokes.isEmpty()) {
            return;
        }
        redoStrokes.add(undoStrokes.remove(undoStrokes.size() - 1));
        // Rebuilds from original and replays the rest in order. Each paint is a copy from a
        // pattern or from original, so overlaps and eraser strokes come out exactly as before.
        result = original.clone();
        for (Stroke stroke : undoStrokes) {
            paintStroke(stroke);
        }
        refresh();
    }

    public void redo() {
        if (redoStrokes.isEmpty()) {
            return;
        }
        Stroke stroke = redoStrokes.remove(redoStrokes.size() - 1);
        undoStrokes.add(stroke);
        // Painting the one stroke on top equals a full replay, because it was the last stroke
        // applied.
        paintStroke(stroke);
        refresh();
    }

    /** The picture with every stroke applied, as a new bitmap; null before init. */
    public Bitmap getCombinedBitmap() {
        if (result == null) {
            return null;
        }
        // Built from result even while the original is shown.
        return Bitmap.createBitmap(result, width, height, Bitmap.Config.ARGB_8888);
    }

    /** Forgets the picture, the strokes, the style and the stroke size. */
    public void reset() {
        clearPicture();
        strokeSize = DEFAULT_STROKE_SIZE;
        mosaicBean = null;
    }

    private void clearPicture() {
        original = null;
        result = null;
        mosaicBitmap = null;
        width = 0;
        height = 0;
        showingOriginal = false;
        currentStroke = null;
        patterns.clear();
        undoStrokes.clear();
        redoStrokes.clear();
    }

    private void addPoint(int x, int y) {
        MPoint point = new MPoint(x, y);
        List<MPoint> points = currentStroke.points;
        // The first point is paired with itself, so a tap paints a disc.
        MPoint from = points.isEmpty() ? point : points.get(points.size() - 1);
        points.add(point);
        int[] area = paintSegment(currentStroke, from, point);
        // While the original is shown, result still changes but the bitmap doesn't; showEffect
        // later copies everything.
        if (area != null && !showingOriginal) {
            // Only the touched rectangle is copied. Example: width 100 and area {10, 20, 30, 40}
            // give offset 2010 and a 21 x 21 block.
            int offset = area[1] * width + area[0];
            mosaicBitmap.setPixels(result, offset, width, area[0], area[1], area[2] - area[0] + 1, area[3] - area[1] + 1);
        }
    }

    private void paintStroke(Stroke stroke) {
        MPoint from = null;
        for (MPoint point : stroke.points) {
            paintSegment(stroke, from == null ? point : from, point);
            from = point;
        }
    }

    /**
     * Copies the stroke's pattern into the result wherever a pixel lies within the brush radius of
     * the segment; returns the touched area {left, top, right, bottom} or null when it is outside.
     */
    private int[] paintSegment(Stroke stroke, MPoint from, MPoint to) {
        float r = stroke.radius;
        // The segment's bounding box, grown by r and clipped to the picture. Example: r 10, points
        // (5,5) to (50,5) in 100 x 100 give 0, 0, 60, 15.
        int left = Math.max(0, (int) Math.floor(Math.min(from.x, to.x) - r));
        int top = Math.max(0, (int) Math.floor(Math.min(from.y, to.y) - r));
        int right = Math.min(width - 1, (int) Math.ceil(Math.max(from.x, to.x) + r));
        int bottom = Math.min(height - 1, (int) Math.ceil(Math.max(from.y, to.y) + r));
        // An empty box means the segment and brush lie entirely off the picture.
        if (left > right || top > bottom) {
            return null;
        }
        int[] pattern = getPattern(stroke.type);
        for (int y = top; y <= bottom; y++) {
            for (int x = left; x <= right; x++) {
                // Pixels in the box farther than r by GeometryHelper.pointToLineDistance keep
                // their current value.
                if (GeometryHelper.pointToLineDistance(from.x, from.y, to.x, to.y, x, y) <= r) {
                    result[y * width + x] = pattern[y * width + x];
                }
            }
        }
        return new int[]{left, top, right, bottom};
    }

    private void refresh() {
        if (mosaicBitmap != null) {
            // A full copy, used after undo, redo and toggling the original.
            mosaicBitmap.setPixels(showingOriginal ? original : result, 0, width, 0, 0, width, height);
        }
    }

    /** The whole picture in the given style, made on first use. */
    private int[] getPattern(MosaicType type) {
        // The eraser copies from original itself, so it needs no cached pattern.
        if (type == MosaicType.ERASER) {
            return original;
        }
        int[] pattern = patterns.get(type);
        if (pattern == null) {
            pattern = createPattern(type);
            patterns.put(type, pattern);
        }
        return pattern;
    }

    private int[] createPattern(MosaicType type) {
        // The base cell is 1/32 of the shorter side, at least 4. Example: 1080 x 1920 gives 33,
        // and 100 x 100 gives 3, raised to 4.
        int cell = Math.max(4, Math.min(width, height) / 32);
        switch (type) {
            case CIRCLE:
                return shapedCells(cell, false);
            case FIGURE:
                return shapedCells(cell, true);
            case HEXAGON:
                return hexagons(cell);
            case TRIANGLE:
                return triangles(cell);
            case DIAGONAL:
                // Thin stripes at half a cell across, each four cells long.
                return diagonalCells(Math.max(2, cell / 2), cell * 4);
            case RHOMBUS:
                return diagonalCells(cell, cell);
            case SMALL_BRUSH:
                return squares(Math.max(2, cell / 2));
            case BIG_BRUSH:
                return squares(cell * 2);
            case SQUARE:
            default:
                return squares(cell);
        }
    }

    /** The original's colour at a point, taken from the nearest pixel inside the picture. */
    private int sample(float x, float y) {
        // Clamping is needed because cell centres in the last row or column can fall past the
        // edge. Example: width 100, cell 33, last cell at 99 has centre 115.5, read from column
        // 99.
        int sx = Math.max(0, Math.min(width - 1, (int) x));
        int sy = Math.max(0, Math.min(height - 1, (int) y));
        return original[sy * width + sx];
    }

    private static int darker(int color) {
        // Halves each colour channel and keeps alpha. The mask drops bits shifted in from the next
        // channel and the sign bits. Example: 0xFF804020 becomes 0xFF402010.
        return (color & 0xff000000) | ((color >> 1) & 0x007f7f7f);
    }

    private int[] squares(int cell) {
        int[] pattern = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Integer division snaps to the cell's start. Example: cell 33 and x 70 give 66 +
                // 16.5 = 82.5, read from column 82.
                pattern[y * width + x] = sample(x / cell * cell + cell / 2f, y / cell * cell + cell / 2f);
            }
        }
        return pattern;
    }

    /**
     * Square cells showing, on a darker ground, a dot (circle) or a five-petal flower (figure) in
     * the colour at the cell's centre.
     */
    private int[] shapedCells(int cell, boolean flower) {
        int[] pattern = new int[width * height];
        // A flower is a disc of radius petal at the centre plus, through the abs folding, four
        // discs centred petal away along each axis. A circle has radius sqrt(0.2) cell, about 0.45
        // cell.
        float petal = cell * 0.22f;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                float cx = x / cell * cell + cell / 2f;
                float cy = y / cell * cell + cell / 2f;
                int color = sample(cx, cy);
                // Distance is measured from the pixel's centre, hence the 0.5.
                float dx = x + 0.5f - cx;
                float dy = y + 0.5f - cy;
                boolean inside;
                if (flower) {
                    inside = dx * dx + dy * dy <= petal * petal
                            || (Math.abs(dx) - petal) * (Math.abs(dx) - petal) + dy * dy <= petal * petal
                            || dx * dx + (Math.abs(dy) - petal) * (Math.abs(dy) - petal) <= petal * petal;
                } else {
                    inside = dx * dx + dy * dy <= cell * cell * 0.2f;
                }
                pattern[y * width + x] = inside ? color : darker(color);
            }
        }
        return pattern;
    }

    /** Pointy-top hexagons one cell wide, each in the colour at its centre. */
    private int[] hexagons(int cell) {
        int[] pattern = new int[width * height];
        // Circumradius chosen so one hexagon is sqrt(3) * size = cell wide.
        double size = cell / Math.sqrt(3);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Pixel to axial hex coordinates. Each cube coordinate is rounded, and the one
                // with the largest error is recomputed so q + r + s stays 0.
                double q = (Math.sqrt(3) / 3 * x - y / 3.0) / size;
                double r = (2.0 / 3 * y) / size;
                double s = -q - r;
                long rq = Math.round(q);
                long rr = Math.round(r);
                long rs = Math.round(s);
                double dq = Math.abs(rq - q);
                double dr = Math.abs(rr - r);
                double ds = Math.abs(rs - s);
                if (dq > dr && dq > ds) {
                    rq = -rr - rs;
                } else if (dr > ds) {
                    rr = -rq - rs;
                }
                // Back to pixels: the centre of the chosen hexagon, whose colour it takes. The
                // grid has a hexagon centred on (0, 0).
                double cx = size * Math.sqrt(3) * (rq + rr / 2.0);
                double cy = size * 1.5 * rr;
                pattern[y * width + x] = sample((float) cx, (float) cy);
            }
        }
        return pattern;
    }

    /** Rows of alternating up and down triangles with sides one cell long. */
    private int[] triangles(int cell) {
        // Starts from original, so any pixel no triangle covers keeps its own colour.
        int[] pattern = original.clone();
        float rowHeight = (float) (cell * Math.sqrt(3) / 2);
        float half = cell / 2f;
        // Rows are the height of an equilateral triangle. Odd rows shift half a cell left, and
        // each row starts one cell early so the left edge is covered.
        for (int row = 0; row * rowHeight < height; row++) {
            float top = row * rowHeight;
            float bottom = top + rowHeight;
            float shift = row % 2 == 0 ? 0 : -half;
            for (float x0 = shift - cell; x0 < width; x0 += cell) {
                // An upward triangle on the row's bottom edge, then a downward one filling the gap
                // to the next.
                fillTriangle(pattern, new MosaicTriangle(new MPoint(x0, bottom), new MPoint(x0 + cell, bottom), new MPoint(x0 + half, top)));
                fillTriangle(pattern, new MosaicTriangle(new MPoint(x0 + half, top), new MPoint(x0 + half + cell, top), new MPoint(x0 + cell, bottom)));
            }
        }
        return pattern;
    }

    private void fillTriangle(int[] pattern, MosaicTriangle triangle) {
        MPoint center = triangle.getCenter();
        int color = sample(center.x, center.y);
        MPoint a = triangle.getVertex1();
        MPoint b = triangle.getVertex2();
        MPoint c = triangle.getVertex3();
        android.graphics.Rect bounds = triangle.getBounds();
        // The triangle's bounds are clipped to the picture before scanning.
        for (int y = Math.max(0, bounds.top); y <= Math.min(height - 1, bounds.bottom); y++) {
            for (int x = Math.max(0, bounds.left); x <= Math.min(width - 1, bounds.right); x++) {
                float px = x + 0.5f;
                float py = y + 0.5f;
                float d1 = side(px, py, a, b);
                float d2 = side(px, py, b, c);
                float d3 = side(px, py, c, a);
                // A pixel centre is inside, or on an edge, when no two cross products have
                // opposite signs. This works for either vertex order.
                boolean negative = d1 < 0 || d2 < 0 || d3 < 0;
                boolean positive = d1 > 0 || d2 > 0 || d3 > 0;
                if (!(negative && positive)) {
                    pattern[y * width + x] = color;
                }
            }
        }
    }

    private static float side(float px, float py, MPoint a, MPoint b) {
        // Sign of the cross product: tells which side of the line through a and b the point lies
        // on.
        return (px - b.x) * (a.y - b.y) - (a.x - b.x) * (py - b.y);
    }

    /**
     * Cells of the grid turned by 45 degrees, across x + y and x - y: equal sides give rhombuses,
     * a long second side gives diagonal stripes.
     */
    private int[] diagonalCells(int across, int along) {
        int[] pattern = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // u and v snap x + y and x - y to the middle of their bands; (u + v) / 2 and (u -
                // v) / 2 turn them back into the cell centre. Example: across = along = 10 and
                // pixel (12, 3) give u 15, v 5, read at (10, 5). floorDiv rounds negative x - y
                // down; for -3 that gives v -5.
                float u = (Math.floorDiv(x + y, across) + 0.5f) * across;
                float v = (Math.floorDiv(x - y, along) + 0.5f) * along;
                pattern[y * width + x] = sample((u + v) / 2, (u - v) / 2);
            }
        }
        return pattern;
    }
}
