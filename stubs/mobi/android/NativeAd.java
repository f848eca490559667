// Stand-in for the ad SDK (mobi.android / com.zyt.mediation): no ad is ever filled; listeners get
// their error or close callbacks on the main thread, so every screen goes on.
package mobi.android;

import com.zyt.mediation.AdParam;
import com.zyt.mediation.NativerAdListener;

import mobi.android.base.AdCallbacks;

public class NativeAd {
    public static void loadAd(final String placementId, AdParam param, final NativerAdListener listener) {
        AdCallbacks.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(placementId, AdCallbacks.NO_FILL);
            }
        });
    }
}
