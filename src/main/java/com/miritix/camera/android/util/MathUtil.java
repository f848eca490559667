/*
 * Angle helpers for screen-space geometry: an angle between two points measured around a centre
 * via the dot product, a screen quadrant for a vector, and a full-circle direction built from a
 * line's slope plus such a quadrant.
 */
package com.miritix.camera.android.util;

/**
 * Angles in screen coordinates (y grows downwards). Quadrants are counted as seen on screen:
 * 1 upper right, 2 upper left, 3 lower left, 4 lower right.
 */
public class MathUtil {
    /** The angle in degrees (0..180) at the centre between the two points. */
    public static double getDegree(float cx, float cy, float x1, float y1, float x2, float y2) {
        double ax = x1 - cx;
        double ay = y1 - cy;
        double bx = x2 - cx;
        double by = y2 - cy;
        double lengths = Math.sqrt(ax * ax + ay * ay) * Math.sqrt(bx * bx + by * by);
        if (lengths == 0) {
            return 0;
        }
        // Clamping keeps acos from getting a ratio pushed just past -1 or 1 by rounding, which
        // would give NaN.
        double cos = Math.max(-1, Math.min(1, (ax * bx + ay * by) / lengths));
        return Math.toDegrees(Math.acos(cos));
    }

    /** The quadrant (1..4) of the vector (x, y). */
    public static int getLocation(float x, float y) {
        // Points on the x axis count as upper, and x = 0 counts as right in both halves, so the
        // origin is quadrant 1 and (0, 5) is quadrant 4.
        if (y <= 0) {
            return x >= 0 ? 1 : 2;
        }
        return x < 0 ? 3 : 4;
    }

    /**
     * The direction (0..360 degrees, counter-clockwise on screen from the x axis) of the line,
     * taken towards the given quadrant.
     */
    public static double getDegreeFromX(Line line, int quadrant) {
        // Absolute differences keep the base within 0..90, so the quadrant alone picks the half; a
        // 45-degree line asked for quadrant 3 gives 180 + 45 = 225.
        double base = Math.toDegrees(Math.atan2(Math.abs(line.y2 - line.y1), Math.abs(line.x2 - line.x1)));
        switch (quadrant) {
            case 2:
                return 180 - base;
            case 3:
                return 180 + base;
            case 4:
                // A flat line in quadrant 4 returns 0 rather than 360, so the result stays below
                // 360.
                return base == 0 ? 0 : 360 - base;
            default:
                return base;
        }
    }
}
