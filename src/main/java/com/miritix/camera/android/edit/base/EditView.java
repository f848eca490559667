/*
 * Contract an edit screen offers to its editing functions: it toggles the undo, redo, confirm and
 * compare controls, installs a GPU filter and source bitmap, requests redraws, shows or hides
 * loading, sizes the bottom bar and switches between functions by id.
 */
package com.miritix.camera.android.edit.base;

import android.app.Activity;
import android.graphics.Bitmap;

import com.miritix.camera.android.filter.camera.CaptureListener;
import com.miritix.camera.android.filter.core.GPUImageFilter;

public interface EditView {
    void setRedoEnable(boolean enable);
    void setUndoEnable(boolean enable);
    void setConfirmEnable(boolean enable);
    void setCompareEnable(boolean enable);
    void setShowBaseImage(boolean value);
    void setFilter(GPUImageFilter filter);
    void updateSrcBitmap(Bitmap bitmap);
    void requestRender();
    /**
     * Applies the given filter to a bitmap supplied by the caller instead of the current source,
     * and returns the filtered result.
     */
    Bitmap getExternalBitmapWithFilterApplied(Bitmap externalBitmap, GPUImageFilter filter);
    void showLoading();
    void dismissLoading();
    void setBottomBarName(int nameId);
    void setBottomBarHeight(float height);
    void navigationToFunction(int funcId ,boolean pop);
    void setFiltFrameListener(CaptureListener listener);
    Activity getContext();
}
