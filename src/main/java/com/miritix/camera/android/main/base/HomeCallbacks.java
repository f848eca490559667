/*
 * Declares the two calls a home pager page makes to its host about pager scrolling.
 */
package com.miritix.camera.android.main.base;

import android.support.v4.app.Fragment;

/** What a page of the home pager asks of its host: to let the pager scroll to it, or to stop it. */
public interface HomeCallbacks {
    void enableScroll(Fragment fragment);

    void unEnableScroll();
}
