/*
 * Called after a step's layout is inflated and added, with the controller so that the listener can
 * move to another step or dismiss the guide.
 */
package com.miritix.camera.android.highlight.listener;

import android.view.View;

import com.miritix.camera.android.highlight.core.GuideController;

public interface OnViewInflatedListener {
    void onViewInflated(View view, GuideController guideController);
}
