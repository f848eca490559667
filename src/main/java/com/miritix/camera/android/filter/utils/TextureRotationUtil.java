/*
 * Maps this package's Rotation onto GPUImage's and returns that library's coordinates unchanged.
 */
package com.miritix.camera.android.filter.utils;

/**
 * Texture coordinates for a rotation and flips; GPUImage's own table does the work.
 */
public class TextureRotationUtil {
    public static final float[] TEXTURE_NO_ROTATION = jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil.TEXTURE_NO_ROTATION;

    public static float[] getRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        // valueOf by name needs both enums to use the same four constant names.
        return jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil.getRotation(
                jp.co.cyberagent.android.gpuimage.util.Rotation.valueOf(rotation.name()), flipHorizontal, flipVertical);
    }
}
