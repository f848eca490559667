/*
 * Callback through which a fetched update configuration is delivered to its caller.
 */
package com.miritix.camera.android.update;

import com.miritix.camera.android.main.bean.UpdateConfigBean;

public interface UpdateConfigCallback {
    void onUpdateConfigLoaded(UpdateConfigBean updateConfig);
}
