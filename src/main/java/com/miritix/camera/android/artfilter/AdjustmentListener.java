/*
 * Two int callbacks; ArtFilterActivity treats both arguments as filter indices.
 */
package com.miritix.camera.android.artfilter;

public interface AdjustmentListener {

    void setSaturation(int saturation);

    void setContrast(int contrast);
}
