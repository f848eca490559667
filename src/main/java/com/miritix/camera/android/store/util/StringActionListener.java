/*
 * Reports a path being selected or removed.
 */
package com.miritix.camera.android.store.util;

public interface StringActionListener {
    public void onItemSelected(String path);

    public void onItemRemoved(String path);
}
