/*
 * Builds a block's closed outline from its offset points, either with straight edges or with each
 * corner replaced by a quadratic curve. createPath makes a new Path, and updatePath refills an
 * existing one so it can be reused.
 */
package com.miritix.camera.android.collage.utils;

import android.graphics.Path;
import android.graphics.PointF;

import com.miritix.camera.android.collage.entity.CollageBlock;
import com.miritix.camera.android.util.ScreenUtil;

/** Outlines of collage blocks at a given size. */
public class CollageUtils {
    /** The gap (px) between blocks and at the frame at distance progress 100. */
    public static float maxPadding = ScreenUtil.dpToPx(60);

    /**
     * The block's outline scaled to width x height, its corners moved inward for the given
     * distance progress (0..100 of maxPadding).
     */
    public static Path createPath(CollageBlock block, float width, float height, int distance, int cornerRadius) {
        Path path = new Path();
        updatePath(path, block, width, height, distance, cornerRadius);
        return path;
    }

    /** Rebuilds path in place; corners are rounded with cornerRadius (px) when it is above 0. */
    public static void updatePath(Path path, CollageBlock block, float width, float height, int distance, int cornerRadius) {
        path.reset();
        int count = block.getPointCount();
        PointF[] points = new PointF[count];
        for (int i = 0; i < count; i++) {
            // Each point is moved by the block for this size and distance progress.
            points[i] = block.getOffsetPoint(i, width, height, distance);
        }
        if (cornerRadius <= 0) {
            // With straight edges the path runs from point to point, and close() adds the last
            // edge back to the first point.
            path.moveTo(points[0].x, points[0].y);
            for (int i = 1; i < count; i++) {
                path.lineTo(points[i].x, points[i].y);
            }
        } else {
            // For each corner, the curve starts cornerRadius back along the incoming edge and ends
            // cornerRadius along the outgoing edge, with the corner itself as the control point.
            // Example: a corner at (0,0) with neighbours (0,100) and (100,0) and a radius of 10
            // gives in = (0,10) and out = (10,0).
            for (int i = 0; i < count; i++) {
                PointF prev = points[(i + count - 1) % count];
                PointF cur = points[i];
                PointF next = points[(i + 1) % count];
                PointF in = towards(cur, prev, cornerRadius);
                PointF out = towards(cur, next, cornerRadius);
                if (i == 0) {
                    // The first corner's start opens the path; each later corner is joined by a
                    // straight edge from the end of the previous curve.
                    path.moveTo(in.x, in.y);
                } else {
                    path.lineTo(in.x, in.y);
                }
                path.quadTo(cur.x, cur.y, out.x, out.y);
            }
        }
        path.close();
    }

    /** The point at most {@code length} from {@code from} towards {@code to}, up to halfway. */
    private static PointF towards(PointF from, PointF to, float length) {
        float dx = to.x - from.x;
        float dy = to.y - from.y;
        float distance = (float) Math.hypot(dx, dy);
        // The cap at half an edge keeps the two corners on a short edge from overlapping: a 12 px
        // edge with a radius of 10 stops both curves at 6. Two equal points give t = 0 and return
        // the start point, so there is no division by zero.
        float t = distance == 0 ? 0 : Math.min(length / distance, 0.5f);
        return new PointF(from.x + dx * t, from.y + dy * t);
    }
}
