/*
 * Store tab for filters, shown as one vertical list built from a map of store types to their
 * packs. setupMapPage keeps the map, sets a linear layout and creates a FilterListAdapter with the
 * inherited storeTypes; the list and grid setups stay empty. onStateChange forwards changes to
 * that adapter and drops them until the adapter has been created.
 */
package com.miritix.camera.android.store.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.miritix.camera.android.database.store.DbStoreBean;
import com.miritix.camera.android.database.type.StoreTypeBean;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.log.AppLogger;
import com.miritix.camera.android.store.adapter.FilterListAdapter;
import com.sq.magic.camera.R;

import java.util.List;
import java.util.Map;

public class FilterFragment extends StoreBaseFragment {

    public Map<StoreTypeBean, List<DbStoreBean>> storeTypeMap;
    public FilterListAdapter adapter;

    @Override
    public int getLayoutId() {
        // Sets the inherited layoutMode to 3 as a side effect, before returning the shared store
        // layout.
        layoutMode = 3;
        return R.layout.store_fragment_layout;
    }

    @Override
    public ResourceType getEditType() {
        return ResourceType.FILTER;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void onStateChange(String packageName, boolean isInstall,
                              boolean isHasSubscribed) {
        // adapter stays null until setupMapPage has run.
        if (adapter != null) {
            adapter.updateStoreState(packageName, isInstall, isHasSubscribed);
        }
    }

    @Override
    public void setupPage(RecyclerView recyclerView, List<DbStoreBean> itemDatas, List<DbStoreBean> bannerDatas) {
    }

    @Override
    public void setupMapPage(RecyclerView recyclerView, Map<StoreTypeBean, List<DbStoreBean>> storeTypeMap) {
        this.storeTypeMap = storeTypeMap;
        recyclerView.setLayoutManager(new LinearLayoutManager(storeActivity,
                LinearLayoutManager.VERTICAL, false));
        adapter = new FilterListAdapter(storeActivity, this.storeTypeMap, storeTypes);
        AppLogger.logDebugWithTag("FilterFragment", "itemDatas : " + storeTypeMap.size());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void setupGridPage(RecyclerView recyclerView, List<DbStoreBean> itemDatas, List<DbStoreBean> bannerDatas) {
    }
}
