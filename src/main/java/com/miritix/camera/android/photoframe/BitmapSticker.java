/*
 * Wraps a bitmap as a sticker that can be scaled and rotated. createView shows the bitmap in an
 * ImageView built on the application context, and reset returns the sticker to its untransformed
 * state.
 */
package com.miritix.camera.android.photoframe;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.stickerlib.Sticker;

public class BitmapSticker extends Sticker {
    public Bitmap bitmap;

    public BitmapSticker(float width, float height, Bitmap bitmap) {
        super(width, height);
        this.scaleEnabled = true;
        this.rotateEnabled = true;
        this.bitmap = bitmap;
    }

    @Override
    public View createView() {
        ImageView imageView = new ImageView(CameraApp.sApp);
        imageView.setImageBitmap(this.bitmap);
        return imageView;
    }

    /**
     * Sets scale to 1 and clears translation and rotation, then calls applyTransform so the
     * cleared values are applied again.
     */
    public void reset() {
        this.scale = 1.0f;
        this.translateX = 0.0f;
        this.translateY = 0.0f;
        this.rotation = 0.0f;
        applyTransform();
    }
}
