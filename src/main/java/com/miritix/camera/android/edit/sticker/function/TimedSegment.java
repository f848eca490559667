/*
 * Holds one immutable warp stroke: a start point, an end point and a radius, set once in the
 * constructor and read through public final fields.
 */
package com.miritix.camera.android.edit.sticker.function;

/**
 * One warp stroke of a layer: pixels around (fromX, fromY) are pushed towards (toX, toY) within
 * radius, in bitmap pixels.
 */
public class TimedSegment {
    public final float fromX;
    public final float fromY;
    public final float toX;
    public final float toY;
    public final float radius;

    public TimedSegment(float fromX, float fromY, float toX, float toY, float radius) {
        this.fromX = fromX;
        this.fromY = fromY;
        this.toX = toX;
        this.toY = toY;
        this.radius = radius;
    }
}
