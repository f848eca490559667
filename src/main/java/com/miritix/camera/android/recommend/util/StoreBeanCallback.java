/*
 * Receives the item chosen by RecommendStoreUtil, or null when none was found.
 */
package com.miritix.camera.android.recommend.util;

import com.miritix.camera.android.database.store.DbStoreBean;

public interface StoreBeanCallback {
    void onStoreBeanLoaded(DbStoreBean storeBean);
}
