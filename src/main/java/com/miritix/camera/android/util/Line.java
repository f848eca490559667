/*
 * Holds two points and evaluates the line through them: the flag methods compare coordinates
 * exactly, and getY and getX interpolate from the first point.
 */
package com.miritix.camera.android.util;

/**
 * The straight line through two points.
 */
public class Line {
    public final float x1;
    public final float y1;
    public final float x2;
    public final float y2;

    public Line(float x1, float y1, float x2, float y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    public boolean isHrizontal() {
        return y1 == y2;
    }

    public boolean isVertical() {
        return x1 == x2;
    }

    /** The y of the line at x; not defined for a vertical line. */
    public float getY(float x) {
        // For (0,0) to (10,20), getY(5) = 0 + 5 * 20 / 10 = 10; with equal x values this is a
        // float division by zero, giving infinity or NaN rather than an exception.
        return y1 + (x - x1) * (y2 - y1) / (x2 - x1);
    }

    /** The x of the line at y; not defined for a horizontal line. */
    public float getX(float y) {
        return x1 + (y - y1) * (x2 - x1) / (y2 - y1);
    }
}
