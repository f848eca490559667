// Stand-in for the ad SDK (mobi.android / com.zyt.mediation): no ad is ever filled; listeners get
// their error or close callbacks on the main thread, so every screen goes on.
package mobi.android.base;

import android.os.Handler;
import android.os.Looper;

/** Delivers the SDK's callbacks on the main thread, after the caller's request returns. */
public class AdCallbacks {
    public static final String NO_FILL = "no fill";
    private static Handler handler;

    public static synchronized void post(Runnable runnable) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.post(runnable);
    }
}
