/*
 * A single helper that makes an editable copy and leaves the source bitmap unchanged.
 */
package com.miritix.camera.android.util;

import android.graphics.Bitmap;

public class BitmapUtils {
    /** A mutable copy in the bitmap's own config (ARGB_8888 when it has none). */
    public static Bitmap copy(Bitmap bitmap) {
        Bitmap.Config config = bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
        return bitmap.copy(config, true);
    }
}
