// Stand-in for the ad SDK (mobi.android / com.zyt.mediation): no ad is ever filled; listeners get
// their error or close callbacks on the main thread, so every screen goes on.
package mobi.android;

import android.view.ViewGroup;

import mobi.android.base.AdCallbacks;
import mobi.android.base.SplashListener;

public class SplashAd {
    public static void laodAdMutAsyn(ViewGroup container, final String unitId, final SplashListener listener) {
        AdCallbacks.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(unitId, AdCallbacks.NO_FILL);
            }
        });
    }
}
