/*
 * Mutable float point; clone builds a new MPoint with the same x and y rather than calling
 * Object.clone.
 */
package com.miritix.camera.android.edit.mosaic.bean;

public class MPoint {
    public float x;
    public float y;

    public MPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }


    @Override
    public String toString() {
        return "MPoint{" +
                "x=" + x +
                ", y=" + y +
                '}';
    }

    @Override
    public MPoint clone() {
        return new MPoint(x, y);
    }
}
