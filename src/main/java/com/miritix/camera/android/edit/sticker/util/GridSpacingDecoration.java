/*
 * Gives each RecyclerView item horizontal and bottom insets when it is laid out by a
 * GridLayoutManager; with other layout managers the offsets are left untouched.
 */
package com.miritix.camera.android.edit.sticker.util;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * GridLayoutManager下设置左右间距和底部间距
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration{

    public final int spacing;
    public final int bottomSpacing;

    public GridSpacingDecoration(int spacing, int bottomSpacing) {
        this.spacing = spacing;
        this.bottomSpacing = bottomSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        int index = parent.getChildAdapterPosition(view);
        int itemCount = parent.getAdapter().getItemCount();

        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();

        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gl = (GridLayoutManager) layoutManager;
            int spanCount = gl.getSpanCount();
            // Number of rows, rounded up: 7 items in 3 spans give ceil(2.33) = 3 rows, so the last
            // row index is 2.
            int mod = (int) Math.ceil(itemCount * 1.0F / spanCount);
            // Row index of this item from the span lookup, compared below with the last row index.
            int inferIndex = gl.getSpanSizeLookup().getSpanGroupIndex(index, spanCount);

            if (inferIndex != mod - 1) {
                outRect.bottom = bottomSpacing;
            } else {
                outRect.bottom = bottomSpacing;
            }

            // Half the spacing on each side yields the full gap between neighbours; integer
            // division drops a remainder, so a spacing of 7 gives 3 + 3.
            outRect.left = spacing/2;
            outRect.right = spacing/2;

        }
    }
}
