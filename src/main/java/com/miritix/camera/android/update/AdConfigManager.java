/*
 * Holds a static ad configuration and forwards fetch requests, with the caller's callback, to
 * StoreHttpUtils.
 */
package com.miritix.camera.android.update;

import com.miritix.camera.android.main.bean.AdConfigBean;
import com.miritix.camera.android.store.util.StoreHttpUtils;

public class AdConfigManager {
    public static AdConfigBean adConfig;

    public static void requestAdConfig(AdConfigCallback callback) {
        StoreHttpUtils.fetchAdConfig(callback);
    }

    public static boolean isAdEnabled() {
        return true;
    }

    public static int getHotStartTime() {
        // Falls back to 30 while no configuration is stored.
        return adConfig != null ? adConfig.getHot_start_time() : 30;
    }
}
