package com.miritix.camera.android.ad.util;

/**
 * Single-method callback reporting whether an ad was shown.
 */
public interface AdDismissCallback {
    /**
     * @param isAdShown true only when ad is shown
     */
    void onResult(boolean isAdShown);
}
