/*
 * Builds a fixed-height banner pager and keeps its list in step with the adapter; as a store state
 * listener it marks the matching banner installed and redraws the pages.
 */
package com.miritix.camera.android.main.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.FrameLayout;

import com.miritix.camera.android.database.store.DbStoreBean;
import com.miritix.camera.android.main.adapter.BannerPagerAdapter;
import com.miritix.camera.android.store.util.StoreItemListener;
import com.miritix.camera.android.store.util.StoreStateListener;
import com.miritix.camera.android.util.DensityUtil;

import java.util.ArrayList;

/**
 * The header of the home hot list: a pager of banners on BannerPagerAdapter. When a banner's
 * resource is installed, its page is rebuilt to show the new state.
 */
public class HomeBannerHeaderView extends FrameLayout implements StoreStateListener {
    private final ViewPager pager;
    private final BannerPagerAdapter adapter;
    private ArrayList<DbStoreBean> data = new ArrayList<>();

    public HomeBannerHeaderView(Context context, StoreItemListener listener) {
        super(context);
        pager = new ViewPager(context);
        adapter = new BannerPagerAdapter(context, data, listener);
        pager.setAdapter(adapter);
        // The height is 160 dp converted to pixels for this screen, for example 480 px at a
        // density of 3.
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(context, 160)));
    }

    public void setData(ArrayList<DbStoreBean> list) {
        // The field must be the same list the adapter shows, because StateChange edits beans in it
        // and then only asks the adapter to redraw.
        data = list;
        adapter.setData(list);
    }

    @Override
    public void StateChange(String packagename, boolean zipUpdated, boolean manifestUpdated) {
        for (DbStoreBean bean : data) {
            // Only the first bean with that package name is marked; the zip and manifest flags are
            // not read, and an unknown package changes nothing.
            if (bean.getPackageName() != null && bean.getPackageName().equals(packagename)) {
                bean.setInstall(true);
                adapter.notifyDataSetChanged();
                return;
            }
        }
    }
}
