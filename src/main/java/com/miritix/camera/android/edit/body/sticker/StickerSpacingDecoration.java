/*
 * Adds horizontal gaps to the sticker strip: every item gets 5dp on its right, and the item at
 * adapter position 0 also gets 5dp on its left. Both sizes are converted from dp once, using the
 * application context.
 */
package com.miritix.camera.android.edit.body.sticker;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.util.DensityUtil;

public class StickerSpacingDecoration extends RecyclerView.ItemDecoration {

    public final int spacingLeft;
    public final int spacingRight;

    public StickerSpacingDecoration() {
        this.spacingLeft = DensityUtil.dpToPx(CameraApp.getApplication(),5);
        this.spacingRight = DensityUtil.dpToPx(CameraApp.getApplication(),5);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,RecyclerView parent,RecyclerView.State state) {
        // A view with no adapter position gets -1 here and takes the right-only case.
        int position = parent.getChildAdapterPosition(view);
        if(position == 0){
            outRect.left = spacingLeft;
            outRect.right = spacingRight;
            return;
        }
        outRect.right = spacingRight;
    }
}
