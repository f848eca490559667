/*
 * Backs a ViewPager with a fixed list of prebuilt views and a parallel list of titles.
 * instantiateItem attaches the view at a position and returns it as its own key, isViewFromObject
 * matches that key by identity, and destroyItem detaches the view again.
 */
package com.miritix.camera.android.store.adapter;

import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class PageAdapter extends PagerAdapter {

    public List<View> views;
    public List<String> titles;

    public PageAdapter(List<View> v, List<String> titles) {
        this.views = v;
        this.titles = titles;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }

    @Override
    public int getCount() {
        // A null view list gives zero pages instead of throwing.
        return null == views ? 0 : views.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // titles must have an entry for every view position, or this throws.
        return titles.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
