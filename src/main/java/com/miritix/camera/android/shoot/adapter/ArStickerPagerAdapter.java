/*
 * Backs a ViewPager with a caller-supplied list of ArStickerListView pages, where each page view
 * is also its own key object. setPages swaps the list and triggers a refresh, after which
 * getItemPosition tells the pager which existing pages moved and which to drop.
 */
package com.miritix.camera.android.shoot.adapter;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.miritix.camera.android.shoot.widget.ArStickerListView;

import java.util.List;

public class ArStickerPagerAdapter extends PagerAdapter {

    private List<ArStickerListView> pages;

    public void setPages(List<ArStickerListView> pages) {
        this.pages = pages;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return pages == null ? 0 : pages.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        container.addView(pages.get(position));
        return pages.get(position);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((ArStickerListView) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // Identity comparison works because instantiateItem returns the page view itself.
        return view == o;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        if (null != pages) {
            // After setPages, a page still in the new list reports its new index, and one that is
            // gone returns POSITION_NONE so the pager removes it.
            if (pages.contains(object)) {
                return pages.indexOf(object);
            } else {
                return POSITION_NONE;
            }
        } else {
            return super.getItemPosition(object);
        }
    }
}
