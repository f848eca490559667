/*
 * with(fragment) starts a HighlightBuilder bound to the fragment; the guide later finds the screen
 * to cover through that fragment's activity.
 */
package com.miritix.camera.android.highlight;

import android.support.v4.app.Fragment;

import com.miritix.camera.android.highlight.core.HighlightBuilder;

/**
 * Entry point of the new-user guide overlay: a dimmed layer over the host screen that leaves one
 * target area clear per step and shows that step's layouts beside it.
 */
public class Highlight {
    public static HighlightBuilder with(Fragment fragment) {
        return new HighlightBuilder(fragment);
    }
}
