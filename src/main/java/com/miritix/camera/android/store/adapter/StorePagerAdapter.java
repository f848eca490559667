/*
 * Feeds a fixed set of store fragments to a ViewPager. The tab titles are four string resources in
 * a fixed order: hot, AR stickers, stickers, filter. The fragment list must follow the same order,
 * since getPageTitle indexes titles by the same position as getItem indexes fragments.
 */
package com.miritix.camera.android.store.adapter;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.miritix.camera.android.application.CameraApp;
import com.sq.magic.camera.R;

import java.util.ArrayList;
import java.util.List;

public class StorePagerAdapter extends FragmentPagerAdapter {
    public List<Fragment> fragments;
    public List<String> titles = new ArrayList<>();
    public StorePagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
        titles.add(CameraApp.getApplication().getString(R.string.hot));
        titles.add(CameraApp.getApplication().getString(R.string.arstickers));
        titles.add(CameraApp.getApplication().getString(R.string.edit_stickers));
        titles.add(CameraApp.getApplication().getString(R.string.edit_filter));
    }

    @Override
    public int getCount() {
        // A null fragment list yields an empty pager rather than an exception.
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
