/*
 * Shows one category of store resources as a two-column grid and opens a preview when an item is
 * tapped. newInstance packs the category and its items into arguments. initData reads them back,
 * logs the category view, and wires a HomeFlowAdapter that calls back into onItemClick. A tap
 * first needs storage write permission, then passes the tapped item, plus the category items
 * sharing its first store type, to ResourcePreviewActivity.
 */
package com.miritix.camera.android.main.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;

import com.miritix.camera.android.analytics.AnalyticsEvents;
import com.miritix.camera.android.database.store.DbStoreBean;
import com.miritix.camera.android.database.type.StoreTypeBean;
import com.miritix.camera.android.editnew.ResourcePreviewActivity;
import com.miritix.camera.android.log.AppLogger;
import com.miritix.camera.android.main.HomeActivity;
import com.miritix.camera.android.main.adapter.HomeFlowAdapter;
import com.miritix.camera.android.shoot.fragment.BaseShootFragment;
import com.miritix.camera.android.shoot.utils.PrefsUtil;
import com.miritix.camera.android.store.util.StoreItemListener;
import com.sq.magic.camera.R;

import java.util.ArrayList;

public class ResourceListFragment extends BaseShootFragment implements StoreItemListener {
    public StoreTypeBean resourceType;
    public ArrayList<DbStoreBean> resourceDataList;
    public RecyclerView resourceList;

    public ResourceListFragment() {

    }

    public static ResourceListFragment newInstance(StoreTypeBean storeTypeBean, ArrayList<DbStoreBean> list) {
        ResourceListFragment resourceListFragment = new ResourceListFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("resourceType", storeTypeBean);
        bundle.putSerializable("RESOURCE_DATA_LIST", list);
        resourceListFragment.setArguments(bundle);
        return resourceListFragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_resource;
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initData() {
        // The arguments come from newInstance; the lines below use both values right away, so the
        // fragment must be built through newInstance.
        if (getArguments() != null) {
            resourceType = (StoreTypeBean) getArguments().getSerializable("resourceType");
            resourceDataList = (ArrayList<DbStoreBean>) getArguments().getSerializable("RESOURCE_DATA_LIST");
        }
        AnalyticsEvents.logEventPairs("hot_material_nav_click", Pair.create("hot_material_category_name", resourceType.getName()));
        AppLogger.logErrorWithTag("ONE_TAP_CUTOUT", "resourceType: " + resourceType.getName() + "dbStoreBeans: " + resourceDataList.size());

        resourceList = (RecyclerView) rootView.findViewById(R.id.rv_resource);
        resourceList.setFocusableInTouchMode(false);

        HomeFlowAdapter mAdapter = new HomeFlowAdapter(getActivity(), resourceDataList, this);
        // Two columns; vertical scrolling is switched off on the manager, so the RecyclerView does
        // not scroll by itself.
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 2, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        resourceList.setLayoutManager(mLayoutManager);
        resourceList.setAdapter(mAdapter);
    }

    @Override
    public void onItemClick(DbStoreBean dbStoreBean) {
        // Without storage write permission, a tap only requests it (request code 0) and returns;
        // the user has to tap again after granting.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(getActivity(), HomeActivity.storagePermissons, 0);
            return;
        }

        if (dbStoreBean != null) {
            ArrayList<DbStoreBean> data = new ArrayList<>();
            // Keeps the items whose first store type equals the tapped item's, including the
            // tapped item itself; for example, tapping an item of type [3] keeps all type-3
            // entries in list order.
            for (DbStoreBean storeBean : resourceDataList) {
                if (storeBean.getStoreType()[0] == dbStoreBean.getStoreType()[0]) {
                    data.add(storeBean);
                }
            }

            // An item counts as locked only when its lock flag is set and no unlock pref is saved
            // for its server id; server id 42, for example, reads KEY_DBSTOREBEAN_UNLOCK_42 with
            // default false. The value here is used only for analytics.
            boolean isLocked = dbStoreBean.isLock() && !PrefsUtil.getBoolean("KEY_DBSTOREBEAN_UNLOCK_" + dbStoreBean.getServerId(), false);
            AnalyticsEvents.logEventPairs("hot_material_click", Pair.create("material_name", dbStoreBean.getName()),
                    Pair.create("material_category_name", resourceType.getName()), Pair.create("is_locked", isLocked ? "1" : "0"));

            // 弹出素材预览
            ResourcePreviewActivity.startResourcePreviewActivity(getActivity(), dbStoreBean, data);
        }
    }

    @Override
    public void onItemApply(DbStoreBean dbStoreBean) {

    }
}
