// Stand-in for the ad SDK (mobi.android / com.zyt.mediation): no ad is ever filled; listeners get
// their error or close callbacks on the main thread, so every screen goes on.
package com.zyt.mediation;

public interface NativerAdListener {
    void onAdLoaded(String placementId, NativerAdResponse response);

    void onError(String placementId, String message);

    void onAdClicked(String placementId);

    void onAdClosed(String placementId);
}
