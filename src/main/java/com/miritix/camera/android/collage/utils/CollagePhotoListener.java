/*
 * A single callback that pairs the chosen photo with the Drawable already shown for it, so the
 * receiver need not reload the thumbnail.
 */
package com.miritix.camera.android.collage.utils;

import android.graphics.drawable.Drawable;

import com.miritix.camera.android.image.source.PhotoSourceBean;

/**
 * Told of a photo picked in the gallery for a collage, with the thumbnail it showed.
 */
public interface CollagePhotoListener {
    void onCollagePhotoSelected(Drawable thumbnail, PhotoSourceBean photo);
}
