/*
 * Receives a dragged item's old and new adapter positions.
 */
package com.miritix.camera.android.store.util;

public interface ItemMoveListener {
    public void onItemMove(int fromPosition, int toPosition);
}
