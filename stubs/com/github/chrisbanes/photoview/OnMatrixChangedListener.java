/*
 * Stand-in for PhotoView's OnMatrixChangedListener (com.github.chrisbanes:PhotoView 2.x), which no
 * registry serves here: told the displayed image's rectangle after each zoom or pan.
 */
package com.github.chrisbanes.photoview;

import android.graphics.RectF;

public interface OnMatrixChangedListener {
    void onMatrixChanged(RectF rect);
}
