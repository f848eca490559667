/*
 * Converts view rectangles to normalised device coordinates, picks texture coordinates for a
 * rotation, and adjusts read-back rectangles for quarter turns.
 */
package com.miritix.camera.android.filter.utils;

import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Vertex and texture coordinates for drawing a part of the output.
 */
public class Utils {

    /**
     * Corner order of a quad. ABDC: A (left, bottom), B (right, bottom), D (left, top), C (right,
     * top), the triangle-strip order of GPUImageFilter.CUBE.
     */
    public enum VERTEX_MODE {
        ABDC
    }

    /** The rect (view pixels, y down) of a width x height output, in normalised device coordinates. */
    public static float[] getStandardVertex(RectF rect, int width, int height, VERTEX_MODE mode) {
        // Example: on a 1080x1920 output, rect (0, 0, 540, 1920) gives left -1, right 0, top 1 and
        // bottom -1.
        float left = rect.left * 2f / width - 1f;
        float right = rect.right * 2f / width - 1f;
        float top = 1f - rect.top * 2f / height;
        float bottom = 1f - rect.bottom * 2f / height;
        return new float[]{left, bottom, right, bottom, left, top, right, top};
    }

    /** Texture coordinates for a rotation in degrees and flips, in the vertex order of mode. */
    public static float[] getTextureCoord(boolean flipHorizontal, boolean flipVertical, int rotation, VERTEX_MODE mode) {
        // Degrees go through Rotation.fromInt, so any multiple of 90, negative ones included, maps
        // to a quarter turn.
        return TextureRotationUtil.getRotation(Rotation.fromInt(rotation), flipHorizontal, flipVertical);
    }

    /**
     * Turns a rect of the picture into the rect to read back from a framebuffer drawn turned by
     * rotation degrees: a quarter turn swaps the axes.
     */
    public static void countReadPixelRect(Rect rect, int rotation, boolean flipHorizontal, boolean flipVertical,
                                          float[] textureCoord, VERTEX_MODE mode) {
        if (rotation % 180 != 0) {
            // Example: rotation 90 turns (10, 20, 110, 220) into (20, 10, 220, 110); 0 or 180
            // leaves the rect as it was.
            rect.set(rect.top, rect.left, rect.bottom, rect.right);
        }
    }
}
