/*
 * Callers check assignTo with the load's key right before setImageBitmap, and drop the bitmap when
 * it answers false.
 */
package com.miritix.camera.android.edit.util;

import android.graphics.Bitmap;

/**
 * A view holder that an asynchronously loaded image is delivered to. assignTo tells whether the
 * holder still shows the item of that cache key, so a recycled holder gets no stale image.
 */
public interface ImageTarget {

    boolean assignTo(String key);

    void setImageBitmap(Bitmap bitmap);
}
