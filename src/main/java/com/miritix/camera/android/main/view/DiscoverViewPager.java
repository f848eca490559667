/*
 * Sizes a view pager to the height of its visible page instead of its parent's height, by
 * measuring that page first and then measuring the pager with that height.
 */
package com.miritix.camera.android.main.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * The home feed's pager. It sits in a scroll view, so it takes the height of the page now shown
 * (the owner requests a layout on each page change).
 */
public class DiscoverViewPager extends ViewPager {

    public DiscoverViewPager(Context context) {
        super(context);
    }

    public DiscoverViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View current = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            // The visible page is the non-decor child whose left edge matches the current scroll
            // offset; decor views and gone children are skipped.
            if (!params.isDecor && child.getLeft() - getScrollX() == 0 && child.getVisibility() != GONE) {
                current = child;
                break;
            }
        }
        // When no child lines up, for example before the first layout, the first child is measured
        // instead.
        if (current == null && getChildCount() > 0) {
            current = getChildAt(0);
        }
        if (current != null) {
            // The page is measured with no height limit to get its natural height, which becomes
            // an exact height for the pager; with no children the incoming spec is passed on
            // unchanged.
            current.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(current.getMeasuredHeight(), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
