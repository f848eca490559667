/*
 * Store tab that reports ResourceType.STORE_HOT, using its own store_hot_fragment_layout and
 * layoutMode 0. It can show either a vertical list of packs grouped by store type, through
 * setupMapPage and a FilterListAdapter, or a two-column grid with a StoreHotHeaderView on top when
 * banner data exists. onStateChange passes changes to the FilterListAdapter held in the adapter
 * field, once that adapter exists.
 */
package com.miritix.camera.android.store.fragment;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.miritix.camera.android.database.store.DbStoreBean;
import com.miritix.camera.android.database.type.StoreTypeBean;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.log.AppLogger;
import com.miritix.camera.android.store.adapter.FilterListAdapter;
import com.miritix.camera.android.store.adapter.StoreListAdapter;
import com.miritix.camera.android.store.util.GridSpacingItemDecoration;
import com.miritix.camera.android.store.util.GridSpanSizeLookup;
import com.miritix.camera.android.store.view.StoreHotHeaderView;
import com.sq.magic.camera.R;

import java.util.List;
import java.util.Map;

/**
 * 热门页面
 */
public class StoreHotFragment extends StoreBaseFragment {

    public Map<StoreTypeBean, List<DbStoreBean>> storeTypeMap;
    public FilterListAdapter adapter;
    public StoreHotHeaderView hotHeaderView;

    @Override
    public void setupMapPage(RecyclerView recyclerView, Map<StoreTypeBean, List<DbStoreBean>> storeTypeMap) {
        // Same map handling as the filter tab: keep the map, use a vertical linear list, and build
        // the adapter with the inherited storeTypes.
        this.storeTypeMap = storeTypeMap;
        recyclerView.setLayoutManager(new LinearLayoutManager(storeActivity,
                LinearLayoutManager.VERTICAL, false));
        adapter = new FilterListAdapter(storeActivity, this.storeTypeMap, storeTypes);
        AppLogger.logDebugWithTag("FilterFragment", "itemDatas : " + storeTypeMap.size());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public int getLayoutId() {
        layoutMode = 0;
        return R.layout.store_hot_fragment_layout;
    }

    @Override
    public ResourceType getEditType() {
        return ResourceType.STORE_HOT;
    }

    @Override
    public void setListener() {
        super.setListener();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void onStateChange(String packageName, boolean isInstall,
                              boolean isHasSubscribed) {
        // Does nothing until setupMapPage has created the adapter.
        if (adapter != null) {
            adapter.updateStoreState(packageName, isInstall, isHasSubscribed);
        }
    }

    @Override
    public void setupPage(RecyclerView recyclerView, List<DbStoreBean> itemDatas, List<DbStoreBean> bannerDatas) {
        // This local adapter shadows the adapter field, so after this method the field still
        // refers to the FilterListAdapter, if there is one.
        StoreListAdapter adapter = new StoreListAdapter(storeActivity, itemDatas, this);
        // The header is created only when banner data exists, but the banner list itself is not
        // handed to it.
        if (bannerDatas.size() > 0) {
            StoreHotHeaderView headerView = new StoreHotHeaderView(storeActivity);
            this.hotHeaderView = headerView;
            adapter.setHeaderView(hotHeaderView);
        }
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity
                (), 2, GridLayoutManager.VERTICAL, false);
        if (hotHeaderView != null) {
            gridLayoutManager.setSpanSizeLookup(new GridSpanSizeLookup(gridLayoutManager));
        }
        recyclerView.setLayoutManager(gridLayoutManager);
        // Spacing is always built with true here, whether or not a header was added.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(true));
        stateListeners.add(adapter);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void setupGridPage(RecyclerView recyclerView, List<DbStoreBean> itemDatas, List<DbStoreBean> bannerDatas) {

    }
}
