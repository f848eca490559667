/*
 * Handles the reward ad that unlocks a main feature. When the video starts it shows a toast asking
 * the user to watch to the end. When the ad finishes it stores true under the feature's id and
 * opens that feature's gallery through the owning fragment.
 */
package com.miritix.camera.android.main.ui;

import com.miritix.camera.android.ad.RewardAdManager;
import com.miritix.camera.android.shoot.utils.PrefsUtil;
import com.miritix.camera.android.util.ToastUtil;

public class UnlockAdCallback implements RewardAdManager.RewardAdCallback {

    public final UnlockDialogCallback dialogCallback;

    public UnlockAdCallback(UnlockDialogCallback callback) {
        dialogCallback = callback;
    }

    @Override
    public void onAdClick(String offer) {

    }

    @Override
    public void onAdFinish(String offer, boolean isComplete) {
        // The pref key is the featureId string itself, the same one UnlockDialogCallback was built
        // with.
        PrefsUtil.putBoolean(dialogCallback.featureId, true);
        dialogCallback.fragment.openUnlockedGallery(dialogCallback.featureId);
    }

    @Override
    public void onError(String offer, String errorCode) {

    }

    @Override
    public void onAdShow(String offer) {
        ToastUtil.showToast("视频播放完自动解锁，请勿提前退出");
    }
}
