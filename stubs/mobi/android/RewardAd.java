// Stand-in for the ad SDK (mobi.android / com.zyt.mediation): no ad is ever filled; listeners get
// their error or close callbacks on the main thread, so every screen goes on.
package mobi.android;

import com.zyt.mediation.RewardAdLoadListener;
import com.zyt.mediation.RewardAdShowListener;

import mobi.android.base.AdCallbacks;

public class RewardAd {
    /** No reward ad is ever loaded. */
    public static boolean isReady(String adId) {
        return false;
    }

    public static void loadAd(final String adId, final RewardAdLoadListener listener) {
        AdCallbacks.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(adId, AdCallbacks.NO_FILL);
            }
        });
    }

    /** With nothing loaded the ad closes at once, unrewarded. */
    public static void show(final String adId, final RewardAdShowListener listener) {
        AdCallbacks.post(new Runnable() {
            @Override
            public void run() {
                listener.onADFinish(adId, false);
            }
        });
    }
}
