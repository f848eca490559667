/*
 * Bundles store beans grouped by store type into a primary map and a secondary map, together with
 * a flat list; hasStoreData tells whether either map has entries.
 */
package com.miritix.camera.android.database.store;

import com.miritix.camera.android.database.type.StoreTypeBean;

import java.util.List;
import java.util.Map;

public class StoreBeanGroup {
    public Map<StoreTypeBean, List<DbStoreBean>> primaryStoreMap;
    public Map<StoreTypeBean, List<DbStoreBean>> secondaryStoreMap;
    public List<DbStoreBean> storeBeans;

    public StoreBeanGroup(Map<StoreTypeBean, List<DbStoreBean>> primaryStoreMap, Map<StoreTypeBean, List<DbStoreBean>> secondaryStoreMap, List<DbStoreBean> storeBeans, boolean isMain) {
        this.primaryStoreMap = primaryStoreMap;
        this.secondaryStoreMap = secondaryStoreMap;
        this.storeBeans = storeBeans;
    }

    public Map<StoreTypeBean, List<DbStoreBean>> getSecondaryStoreMap() {
        return secondaryStoreMap;
    }

    public List<DbStoreBean> getStoreBeans() {
        return storeBeans;
    }

    public Map<StoreTypeBean, List<DbStoreBean>> getPrimaryStoreMap() {
        return primaryStoreMap;
    }

    /**
     * Returns true when at least one map is non-null and non-empty, and storeBeans is not checked.
     * For example, a null primary map with a one-key secondary map gives true, while a group
     * holding only a flat list gives false.
     */
    public boolean hasStoreData(){
        return !((primaryStoreMap == null || primaryStoreMap.size() <= 0)
                && (secondaryStoreMap == null || secondaryStoreMap.size() <= 0));
    }
}
