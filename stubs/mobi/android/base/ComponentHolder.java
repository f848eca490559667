// Stand-in for the ad SDK (mobi.android / com.zyt.mediation): no ad is ever filled; listeners get
// their error or close callbacks on the main thread, so every screen goes on.
package mobi.android.base;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class ComponentHolder {
    /** The activity the SDK is told not to show ads over. */
    public static WeakReference<Activity> noDisplayActivity;

    public static void setNoDisplayActivity(Activity activity) {
        noDisplayActivity = new WeakReference<>(activity);
    }
}
