/*
 * Callback with no arguments that MosaicImageView fires after a stroke, undo or redo.
 */
package com.miritix.camera.android.edit.mosaic.utils;

public interface OperationListener {
    public void onChanged();
}
