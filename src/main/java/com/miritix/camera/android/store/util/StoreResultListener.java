/*
 * Receives a loaded StoreBeanGroup in a single callback.
 */
package com.miritix.camera.android.store.util;

import com.miritix.camera.android.database.store.StoreBeanGroup;

public interface StoreResultListener {
    void onStoreResult(StoreBeanGroup storeBeanGroup);
}
