/*
 * Horizontal spacing for RecyclerView items: the first item gets firstMargin on its left, the last
 * gets lastMargin on its right, and every other side gets middleMargin. Neighbours each add
 * middleMargin, so the gap between two items is twice middleMargin.
 */
package com.miritix.camera.android.edit.base;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacingDecoration extends RecyclerView.ItemDecoration {

    public int middleMargin;

    public int firstMargin;

    public int lastMargin;

    public SpacingDecoration(int firstMargin, int lastMargin, int middleMargin) {
        this.firstMargin = firstMargin;
        this.lastMargin = lastMargin;
        this.middleMargin = middleMargin;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        // Can be NO_POSITION (-1) for a view being removed; it then lands in the middle branch,
        // unless the item count is 0, where -1 equals count-1.
        int  position = parent.getChildAdapterPosition(view);
        // Tested before the last-item case, so in a one-item list that item gets firstMargin and
        // middleMargin and never lastMargin.
        if (position == 0) {
            outRect.left = firstMargin;
            outRect.right = middleMargin;
        } else if (position == manager.getItemCount() - 1) {
            outRect.left = middleMargin;
            outRect.right = lastMargin;
        } else {
            outRect.left = outRect.right = middleMargin;
        }
    }
}
