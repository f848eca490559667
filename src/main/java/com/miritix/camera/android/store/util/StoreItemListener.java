/*
 * Callbacks for tapping a store item or applying it.
 */
package com.miritix.camera.android.store.util;

import com.miritix.camera.android.database.store.DbStoreBean;

public interface StoreItemListener {
    public void onItemClick(DbStoreBean dbstoreBean);

    public void onItemApply(DbStoreBean dbStoreBean);
}
