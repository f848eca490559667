/*
 * Callbacks that the collage view makes during touch: show, move and close the floating cover
 * while a block is dragged, and open or close the edit panel for a tapped block.
 */
package com.miritix.camera.android.collage;

import com.miritix.camera.android.collage.view.SingleBlockView;

/**
 * What the collage view asks of its screen: the floating cover that follows a dragged block, and
 * the edit panel of a tapped block.
 */
public interface CollageCoverDelegate {
    void closeCollageCover();

    void closePopView();

    void showCollageCover(SingleBlockView view, float touchX, float touchY);

    void moveCollageCover(float touchX, float touchY);

    void showMoveCover(SingleBlockView view, float touchX, float touchY, float locX, float locY);

    void closeCollageCoverAndChangBitmap();

    void showPopView(SingleBlockView view);
}
