/*
 * Static helpers that read editor launch parameters from an Intent by fixed extra keys. The int
 * readers fall back to a default when the extra is absent, while the object readers return null.
 */
package com.miritix.camera.android.edit.base;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.miritix.camera.android.database.type.StoreTypeBean;
import com.miritix.camera.android.image.source.PhotoSourceBean;

public class IntentExtras {

    /**
     * 获取资源ID
     *
     * @param intent
     * @return 资源ID
     */
    public static int getResServerId(@NonNull Intent intent) {
        return intent.getIntExtra("extra_res_serverid", 0);
    }

    public static int getFunctionId(@NonNull Intent intent) {
        // Defaults to 1, not 0, when the extra is missing, and the key must match exactly the one
        // the sender used.
        return intent.getIntExtra("fuction_id", 1);
    }

    public static PhotoSourceBean getResBean(@NonNull Intent intent) {
        return intent.getParcelableExtra("res_bean");
    }

    public static String getResPackageName(@NonNull Intent intent) {
        return intent.getStringExtra("res_package_name");
    }

    public static ResourceType getResType(@NonNull Intent intent) {
        // A missing extra gives 0, which no ResourceType code matches, so fromValue returns null
        // and callers must handle that.
        return ResourceType.fromValue(intent.getIntExtra("res_type", 0));
    }

    public static StoreTypeBean getStoreTypeBean(@NonNull Intent intent) {
        // Returns null when absent, and throws ClassCastException if the extra holds some other
        // Serializable type.
        return (StoreTypeBean) intent.getSerializableExtra("extra_res_store_type_bean");
    }
}
