/*
 * Pages a ViewPager through views that are already built. instantiateItem attaches the view at a
 * position and returns the view itself as the page key. isViewFromObject then matches by identity,
 * and destroyItem detaches the same view. Titles come from the StoreTypeBean at the same index, so
 * types must cover every position in views.
 */
package com.miritix.camera.android.store.adapter;

import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.miritix.camera.android.database.type.StoreTypeBean;

import java.util.List;

public class StoreTypePagerAdapter extends PagerAdapter {
    public List<View> views;
    public List<StoreTypeBean> types;
    public StoreTypePagerAdapter(List<View> views,List<StoreTypeBean> types) {
        this.views = views;this.types = types;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }

    @Override
    public int getCount() {
        return views == null ? 0 : views.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return types.get(position).getName();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Works only because instantiateItem returns the view itself as the page key.
        return view == object;
    }
}
