/*
 * Callback through which a fetched ad configuration is handed to its caller.
 */
package com.miritix.camera.android.update;

import com.miritix.camera.android.main.bean.AdConfigBean;

public interface AdConfigCallback {
    void onAdConfigLoaded(AdConfigBean bean);
}
