package com.miritix.camera.android.edit.base;

import com.miritix.camera.android.edit.adjust.AdjustGPUImageView;

/**
 * Callback that hands the adjust preview view to its user.
 */
public interface AdjustViewListener {
    /**
     * Receives the adjust preview view.
     */
    void onAdjustViewReady(AdjustGPUImageView mPreview);
}
