/*
 * Serves a list of shoot fragments to a fragment pager, one page per entry, in list order.
 */
package com.miritix.camera.android.main.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.miritix.camera.android.shoot.fragment.BaseShootFragment;

import java.util.List;

/** The home pager's pages: index 0 the home page, 1 the camera. */
public class HomePagerAdapter extends FragmentPagerAdapter {
    private final List<BaseShootFragment> fragments;

    public HomePagerAdapter(FragmentManager fm, List<BaseShootFragment> fragments) {
        super(fm);
        // The caller's list is held, not copied, so getItem and getCount always read its current
        // contents.
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when the FragmentManager holds no fragment for that
        // position yet, and otherwise reuses the kept one.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
