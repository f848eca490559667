/*
 * Backs a ViewPager with a prebuilt list of fragments and a parallel array of tab titles. The list
 * order sets the page order, and FragmentPagerAdapter calls getItem only when it has no fragment
 * for that position yet.
 */
package com.miritix.camera.android.cutout.adapter;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {

    public final List<Fragment> fragments;

    public String[] titles;

    public TabPagerAdapter(FragmentManager fm, List<Fragment> fragments,String[] titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public Fragment getItem(int i) {
        return fragments.get(i);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // titles needs an entry for every fragment; a shorter array throws when the title for an
        // extra position is requested.
        return titles[position];
    }
}
