/*
 * Keeps the landmarks last passed to translate in a static field shared by all callers, and
 * normalize reads that field. translate must therefore run before normalize can fit real points,
 * and reset clears the field. No access here is synchronized.
 */
package com.miritix.camera.android.faceSwap.util;

/**
 * Point arithmetic for face swap. Points are x,y pairs. translate keeps the landmarks it moved,
 * and normalize lays them into a template's face box, so the two faces get points that
 * correspond one to one; reset forgets them.
 */
public class PointUtils {

    private static float[] facePoints;

    /** The points moved by (-dx, -dy): into a frame whose origin is (dx, dy). */
    public static float[] translate(float[] points, float dx, float dy) {
        float[] moved = new float[points.length];
        // The loop steps over whole pairs only; an odd trailing value is left at 0 in the result.
        for (int i = 0; i + 1 < points.length; i += 2) {
            moved[i] = points[i] - dx;
            moved[i + 1] = points[i + 1] - dy;
        }
        // The result array itself is stored, not a copy, so a caller that changes it also changes
        // what normalize reads.
        facePoints = moved;
        return moved;
    }

    /**
     * box: a template's face corners, top-left, bottom-left, bottom-right, top-right (left at 0,
     * bottom at 3, right at 4, top at 7). The points last translated, scaled from their own bounds
     * onto the box; the box itself when none were translated since reset.
     */
    public static float[] normalize(float[] box) {
        // With no translated points, the box comes back as a copy of its eight corner values.
        if (facePoints == null) {
            return box.clone();
        }
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (int i = 0; i + 1 < facePoints.length; i += 2) {
            minX = Math.min(minX, facePoints[i]);
            maxX = Math.max(maxX, facePoints[i]);
            minY = Math.min(minY, facePoints[i + 1]);
            maxY = Math.max(maxY, facePoints[i + 1]);
        }
        // Each axis is scaled from the points' span onto the box's span, and a zero span gives
        // scale 0, putting every point on the box's left or top edge. For x from 10 to 60 onto
        // left 70, right 170, scaleX = 2, and x = 35 becomes 70 + 25 * 2 = 120.
        float scaleX = maxX > minX ? (box[4] - box[0]) / (maxX - minX) : 0;
        // box[3] - box[7] is bottom minus top, which is positive for boxes in y-down pixels.
        float scaleY = maxY > minY ? (box[3] - box[7]) / (maxY - minY) : 0;
        float[] fitted = new float[facePoints.length];
        for (int i = 0; i + 1 < facePoints.length; i += 2) {
            fitted[i] = box[0] + (facePoints[i] - minX) * scaleX;
            fitted[i + 1] = box[7] + (facePoints[i + 1] - minY) * scaleY;
        }
        return fitted;
    }

    public static void reset() {
        facePoints = null;
    }
}
