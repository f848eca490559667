/*
 * Sets per-item spacing for a RecyclerView laid out by a GridLayoutManager. Spacing is given in dp
 * and converted to pixels once, in the constructor. getItemOffsets gives an optional full-width
 * header at position 0 only top space. It adds top space to the first row or to every row, can pad
 * the bottom of the last row, and in vertical grids spreads horizontal space evenly across
 * columns.
 */
package com.miritix.camera.android.store.util;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.log.AppLogger;
import com.miritix.camera.android.util.DensityUtil;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    public final boolean hasHeader;
    /**
     * Bottom space of 30 dp for the last row, used only when bottomPadLastRow is set.
     */
    public final int lastRowBottom = DensityUtil.dpToPx(CameraApp.getApplication(), 30);
    public int horizontalSpacing;
    public int verticalSpacing;
    public boolean firstRowTop = false;
    public boolean bottomPadLastRow;

    public GridSpacingItemDecoration(boolean hasHeader) {
        // Defaults: 13 dp between columns, 7 dp vertical, no extra top space on every row and no
        // last-row padding.
        this(hasHeader, 13, 7, false, false);
    }

    public GridSpacingItemDecoration(boolean hasHeader, int horizontalSpacing, int verticalSpacing, boolean firstRowTop, boolean bottomPadLastRow) {
        this.hasHeader = hasHeader;
        this.firstRowTop = firstRowTop;
        this.horizontalSpacing = DensityUtil.dpToPx(CameraApp.getApplication(), horizontalSpacing);
        this.verticalSpacing = DensityUtil.dpToPx(CameraApp.getApplication(), verticalSpacing);
        this.bottomPadLastRow = bottomPadLastRow;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (hasHeader && position == 0) {
            outRect.left = 0;
            outRect.right = 0;
            outRect.top = verticalSpacing;
            outRect.bottom = 0;
            return;
        }
        // Both casts assume a GridLayoutManager; any other layout manager throws
        // ClassCastException.
        GridLayoutManager manager = (GridLayoutManager) parent.getLayoutManager();
        GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams)view.getLayoutParams();
        int spanCount = manager.getSpanCount();
        if (bottomPadLastRow) {
            outRect.top = verticalSpacing;
            if (position < spanCount) {
                outRect.top = verticalSpacing;
                outRect.bottom = 0;
            }
            RecyclerView.Adapter reAdapter = parent.getAdapter();
            if (reAdapter != null) {
                int all = reAdapter.getItemCount();
                // Example with spanCount 3: 10 items give lastRowCount 3, so only position 9 gets
                // the bottom pad; 9 items fill every row, and positions 6 to 8 get it.
                int lastRowCount = all / spanCount;
                if (all % spanCount != 0) {
                    if (position >= (lastRowCount * spanCount)) {
                        outRect.bottom = lastRowBottom;
                    }
                } else {
                    if (position >= (lastRowCount * spanCount - 3)) {
                        outRect.bottom = lastRowBottom;
                    }
                }
            }
        } else {
            if (firstRowTop || (!hasHeader && position < spanCount)) {
                outRect.top = verticalSpacing;
                outRect.bottom = 0;
            }
        }
        if (manager.getOrientation() == RecyclerView.VERTICAL) {
            if (lp.getSpanSize() == spanCount) {
                outRect.left = horizontalSpacing;
                outRect.right = horizontalSpacing;
            } else {
                // A cell's left and right offsets always sum to h*(spanCount+1)/spanCount, which
                // keeps cell widths equal. With spanCount 3 and h = 39 px, the columns get
                // left/right 39/13, 26/26 and 13/39, so both outer edges and each gap measure 39
                // px.
                float left = (spanCount - lp.getSpanIndex()) / (float) spanCount * horizontalSpacing + 0.5f;
                outRect.left = (int)left;
                outRect.right = (int)(horizontalSpacing * (spanCount + 1) / (float)spanCount - outRect.left + 0.5f);
            }
            AppLogger.logDebugWithTag("getItemOffsets", outRect.toString());
        }
        AppLogger.logDebugWithTag("RecyclerViewSpacesIte", outRect.toString());
    }
}
