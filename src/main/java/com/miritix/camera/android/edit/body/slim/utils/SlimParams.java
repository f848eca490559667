/*
 * A plain mutable holder with six public float fields and no constructor, logic or checks, so
 * every value, including a zero or negative radius, is kept exactly as set.
 */
package com.miritix.camera.android.edit.body.slim.utils;

/**
 * One warp of the body tools, in bitmap pixels: the pixels within radius of the centre are pushed
 * by the offset (slim) or swollen from the centre (breast) with the given strength.
 */
public class SlimParams {
    public float centerX;
    public float centerY;
    public float strength;
    public float offsetX;
    public float offsetY;
    public float radius;
}
