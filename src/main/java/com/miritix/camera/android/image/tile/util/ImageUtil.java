/*
 * Picks a power-of-two decode sample size for a display scale.
 */
package com.miritix.camera.android.image.tile.util;

public class ImageUtil {

    /**
     * The largest power of two whose reciprocal still covers the scale, so a decode at that
     * sample size is never smaller than shown: 0.25 gives 4, 0.3 gives 2, 1 and above give 1.
     */
    public static int getSampleSize(float scale) {
        int sample = 1;
        // The scale > 0 test ends the loop at once for zero or negative input, which gives 1.
        while (scale > 0 && sample * 2 * scale <= 1f) {
            sample *= 2;
        }
        return sample;
    }
}
