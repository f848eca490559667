/*
 * Handles the unlock button of a feature's one-tap dialog: it logs a click event for the hair or
 * background feature, then requests a reward ad whose callback unlocks that feature.
 */
package com.miritix.camera.android.main.ui;

import com.miritix.camera.android.analytics.AnalyticsEvents;
import com.miritix.camera.android.ad.RewardAdManager;
import com.miritix.camera.android.main.dialog.AppDialogs;

public class UnlockDialogCallback implements AppDialogs.OneTapUnlockListener {

    public final NewMainFragment fragment;
    public final String featureId;

    public UnlockDialogCallback(NewMainFragment rootFragment, String featureId) {
        fragment = rootFragment;
        this.featureId = featureId;
    }

    @Override
    public void onUnlock(String assetName) {
        if ("ONETAP_FUNC_UNLOCK_CHANGE_HAIR".equals(featureId)) {
            AnalyticsEvents.logEventPairs("change_hairstyle_pop_use_click");
        } else if ("ONETAP_FUNC_UNLOCK_CHANGE_BG".equals(featureId)) {
            AnalyticsEvents.logEventPairs("change_background_with_one-click_pop_use_click");
        }
        // Passing this gives UnlockAdCallback the fragment and featureId once the ad finishes; any
        // other featureId logs nothing but still requests the ad.
        RewardAdManager.requestRewardAd("141001", new UnlockAdCallback(this));
    }
}
