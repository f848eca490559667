/*
 * Store tab for AR sticker packs. It reports ResourceType.AR_STICKER and sets the inherited
 * layoutMode to 1 as a side effect of getLayoutId. It can build either a two-column list page or a
 * three-column grid page with an optional banner header. Each adapter it builds is added to the
 * inherited stateListeners, so onStateChange fans every install or subscription change out to all
 * of them. onDestroy releases the banner header when one was created.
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
 * AR页面
 *
 */
public class ArStickerFragment extends StoreBaseFragment {
    public BannerHeaderView bannerHeader;

    @Override
    public int getLayoutId() {
        // layoutMode is assigned here, so it holds 1 only once getLayoutId has been called.
        layoutMode = 1;
        return R.layout.store_fragment_layout;
    }

    @Override
    public ResourceType getEditType() {
        return ResourceType.AR_STICKER;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bannerHeader != null) {
            bannerHeader.destroy();
        }
    }

    /**
     * Passes the package's new install and subscription flags to each listener in stateListeners.
     */
    public void onStateChange(String packageName, boolean isInstall,
                              boolean isHasSubscribed) {
        for (StoreStateListener listener : stateListeners) {
            listener.StateChange(packageName, isInstall, isHasSubscribed);
        }
    }

    @Override
    public void setupPage(RecyclerView recyclerView, List<DbStoreBean> itemDatas, List<DbStoreBean> bannerDatas) {
        StoreListAdapter stickAdpter = new StoreListAdapter(storeActivity, itemDatas, this);
        GridLayoutManager stickerLayout = new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);
        if (bannerHeader != null) {
            stickerLayout.setSpanSizeLookup(new GridSpanSizeLookup(stickerLayout));
        }
        recyclerView.setLayoutManager(stickerLayout);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(false));
        stateListeners.add(stickAdpter);
        recyclerView.setAdapter(stickAdpter);
    }


    @Override
    public void setupGridPage(RecyclerView recyclerView, List<DbStoreBean> itemDatas,
                                 List<DbStoreBean> bannerDatas) {
        StoreItemAdapter stickAdpter = new StoreItemAdapter(storeActivity, itemDatas, this);
        AppLogger.logDebugWithTag("ArStickerFragment", "itemDatas : " + itemDatas.size());
        AppLogger.logDebugWithTag("ArStickerFragment", "bannerDatas : " + bannerDatas.size());
        // A banner header is created only when banner data exists; it holds that data and becomes
        // the adapter's header, and the spacing decoration is told whether a header is present.
        if (bannerDatas.size() > 0) {
            bannerHeader = new BannerHeaderView(storeActivity, this);
            bannerHeader.setData(bannerDatas);
            stickAdpter.setHeaderView(bannerHeader);
        }
        // Three columns here versus two in setupPage; the span lookup is attached only when a
        // header exists.
        GridLayoutManager stickerLayout = new GridLayoutManager(getActivity(), 3, GridLayoutManager.VERTICAL, false);
        if (bannerHeader != null) {
            AppLogger.logDebugWithTag("ArStickerFragment", "bannerDatas : " + bannerDatas.size());
            stickerLayout.setSpanSizeLookup(new GridSpanSizeLookup(stickerLayout));
        }
        recyclerView.setLayoutManager(stickerLayout);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(bannerDatas.size() > 0));
        // Registering the adapter lets onStateChange reach it.
        stateListeners.add(stickAdpter);
        recyclerView.setAdapter(stickAdpter);
    }
}
