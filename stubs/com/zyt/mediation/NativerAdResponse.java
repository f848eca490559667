// Stand-in for the ad SDK (mobi.android / com.zyt.mediation): no ad is ever filled; listeners get
// their error or close callbacks on the main thread, so every screen goes on.
package com.zyt.mediation;

import android.view.ViewGroup;

public interface NativerAdResponse {
    void show(ViewGroup container);
}
