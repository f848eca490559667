/*
 * Shows store banners in a ViewPager 180 dp high and advances it one page at a time using a
 * Runnable that reposts itself. setData installs a BannerPagerAdapter, jumps to a page far from
 * the start, and starts the timer when there is more than one banner. destroy stops the timer; it
 * must be called when the view is dropped, or the Runnable keeps reposting.
 */
package com.miritix.camera.android.store.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.FrameLayout;

import com.miritix.camera.android.database.store.DbStoreBean;
import com.miritix.camera.android.store.adapter.BannerPagerAdapter;
import com.miritix.camera.android.store.util.StoreItemListener;

import java.util.List;

/**
 * The banner row above a store tab's grid: the banner items in a pager that turns by itself
 * every few seconds until destroy().
 */
public class BannerHeaderView extends FrameLayout {
    public static final long TURN_DELAY = 3000;

    public final ViewPager viewPager;
    public final StoreItemListener itemListener;
    public final Runnable turnPage = new Runnable() {
        @Override
        public void run() {
            // Each run moves one page on with animation and schedules the next run, so the loop
            // continues until removeCallbacks.
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
            postDelayed(this, TURN_DELAY);
        }
    };

    public BannerHeaderView(Context context, StoreItemListener itemListener) {
        super(context);
        this.itemListener = itemListener;
        viewPager = new ViewPager(context);
        // 180 dp converted to pixels: at density 2 the pager is 360 px high.
        int height = (int) (180 * context.getResources().getDisplayMetrics().density);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, height));
    }

    /**
     * Starts in the middle of the endless page range so the user can swipe both ways.
     */
    public void setData(List<DbStoreBean> banners) {
        if (banners == null || banners.isEmpty()) {
            // Null or empty input keeps any earlier adapter and timer unchanged.
            return;
        }
        viewPager.setAdapter(new BannerPagerAdapter(getContext(), banners, itemListener));
        // For 5 banners the pager starts at page 5000, a multiple of the count, with thousands of
        // pages on either side.
        viewPager.setCurrentItem(banners.size() * 1000, false);
        // Cancelling first keeps a second setData from running two timers, which would turn pages
        // twice as often.
        removeCallbacks(turnPage);
        // A single banner is never turned.
        if (banners.size() > 1) {
            postDelayed(turnPage, TURN_DELAY);
        }
    }

    public void destroy() {
        removeCallbacks(turnPage);
    }
}
