/*
 * Receives the list of store types once they are loaded.
 */
package com.miritix.camera.android.store.util;

import com.miritix.camera.android.database.type.StoreTypeBean;

import java.util.List;

public interface StoreTypeListListener {
    void onStoreTypesLoaded(List<StoreTypeBean> typeBeans);
}
