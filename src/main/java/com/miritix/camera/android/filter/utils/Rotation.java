/*
 * Turns degrees into one of four quarter turns and back.
 */
package com.miritix.camera.android.filter.utils;

/**
 * Rotation of a texture, in quarter turns.
 */
public enum Rotation {
    NORMAL, ROTATION_90, ROTATION_180, ROTATION_270;

    public int asInt() {
        return ordinal() * 90;
    }

    public static Rotation fromInt(int rotation) {
        // Example: -90 gives ((-1 % 4) + 4) % 4 = 3, which is ROTATION_270; 45 rounds down to
        // NORMAL.
        return values()[((rotation / 90) % 4 + 4) % 4];
    }
}
