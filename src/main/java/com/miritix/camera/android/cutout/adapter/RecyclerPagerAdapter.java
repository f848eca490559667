/*
 * Pages a fixed list of RecyclerViews in a ViewPager, using each RecyclerView itself as the page
 * key. instantiateItem adds the view to the container and returns it, isViewFromObject matches by
 * identity, and destroyItem removes that same view. The same instances are therefore added again
 * whenever a page returns.
 */
package com.miritix.camera.android.cutout.adapter;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class RecyclerPagerAdapter extends PagerAdapter {

    public List<RecyclerView> pages;

    public String[] titles;

    public RecyclerPagerAdapter(List<RecyclerView> pages, String[] titles) {
        this.pages = pages;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return pages == null ? 0 : pages.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        container.addView(pages.get(position));
        return pages.get(position);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((RecyclerView) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // titles needs at least as many entries as pages; a shorter array throws
        // ArrayIndexOutOfBoundsException for the extra positions.
        return titles[position];
    }

}
