// Stand-in for the ad SDK (mobi.android / com.zyt.mediation): no ad is ever filled; listeners get
// their error or close callbacks on the main thread, so every screen goes on.
package mobi.android.base;

public interface SplashListener {
    void onAdLoadedAndShow();

    void onAdDismiss();

    void onAdClicked();

    void onError(String unitId, String message);
}
