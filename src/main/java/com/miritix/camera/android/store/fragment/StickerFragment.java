/*
 * Store tab for regular sticker packs. It reports ResourceType.NORMAL_STICKER and sets the
 * inherited layoutMode to 2 when asked for its layout. It can build a two-column list page, or a
 * three-column grid page whose header shows banner packs when any exist. Each adapter it creates
 * joins the inherited stateListeners, and onStateChange passes every install or subscription
 * change to all of them. onDestroy releases the banner header if one was made.
 */
package com.miritix.camera.android.store.fragment;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.miritix.camera.android.database.store.DbStoreBean;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.log.AppLogger;
import com.miritix.camera.android.store.adapter.StoreItemAdapter;
import com.miritix.camera.android.store.adapter.StoreListAdapter;
import com.miritix.camera.android.store.util.GridSpacingItemDecoration;
import com.miritix.camera.android.store.util.GridSpanSizeLookup;
import com.miritix.camera.android.store.util.StoreStateListener;
import com.miritix.camera.android.store.view.BannerHeaderView;
import com.sq.magic.camera.R;

import java.util.List;

/**
 * 贴纸页面
 *
 */
public class StickerFragment extends StoreBaseFragment {
    public BannerHeaderView bannerHeader;

    @Override
    public int getLayoutId() {
        layoutMode = 2;
        return R.layout.store_fragment_layout;
    }

    @Override
    public ResourceType getEditType() {
        return ResourceType.NORMAL_STICKER;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (bannerHeader != null) {
            bannerHeader.destroy();
        }
    }

    @Override
    public void setupPage(RecyclerView recyclerView, List<DbStoreBean> itemDatas,
                             List<DbStoreBean> bannerDatas) {
        // setupPage never creates a header itself and passes false to the spacing decoration.
        StoreListAdapter adapter = new StoreListAdapter(storeActivity, itemDatas, this);
        AppLogger.logDebugWithTag("StickerFragment", "itemDatas : " + itemDatas.size());
        AppLogger.logDebugWithTag("StickerFragment", "bannerDatas : " + bannerDatas.size());
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2,
                GridLayoutManager.VERTICAL, false);
        if (bannerHeader != null) {
            gridLayoutManager.setSpanSizeLookup(new GridSpanSizeLookup(gridLayoutManager));
        }
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(false));
        stateListeners.add(adapter);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void setupGridPage(RecyclerView recyclerView, List<DbStoreBean> itemDatas,
                                 List<DbStoreBean> bannerDatas) {
        StoreItemAdapter adapter = new StoreItemAdapter(storeActivity, itemDatas, this);
        AppLogger.logDebugWithTag("StickerFragment", "itemDatas : " + itemDatas.size());
        AppLogger.logDebugWithTag("StickerFragment", "bannerDatas : " + bannerDatas.size());
        // bannerDatas must not be null. An empty list makes no header and gives the decoration
        // false; with one or more packs, the header takes the data and is set on the adapter.
        if (bannerDatas.size() > 0) {
            bannerHeader = new BannerHeaderView(storeActivity, this);
            bannerHeader.setData(bannerDatas);
            adapter.setHeaderView(bannerHeader);
        }
        // The span lookup is attached only when a header exists, so a plain grid keeps the default
        // of one span per item.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3,
                GridLayoutManager.VERTICAL, false);
        if (bannerHeader != null) {
            gridLayoutManager.setSpanSizeLookup(new GridSpanSizeLookup(gridLayoutManager));
        }
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(bannerDatas.size() > 0));
        stateListeners.add(adapter);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Each registered adapter receives the package name together with its new install and
     * subscription flags.
     */
    public void onStateChange(String packageName, boolean isInstall,
                              boolean isHasSubscribed) {
        for (StoreStateListener listener : stateListeners) {
            listener.StateChange(packageName, isInstall, isHasSubscribed);
        }
    }
}
