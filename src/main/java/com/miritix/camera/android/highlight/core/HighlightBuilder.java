/*
 * Collects settings and steps through chained setters. build() hands the builder itself to a
 * GuideController, which reads the package-private fields directly.
 */
package com.miritix.camera.android.highlight.core;

import android.support.v4.app.Fragment;

import com.miritix.camera.android.highlight.listener.OnStepChangedListener;
import com.miritix.camera.android.highlight.model.HighlightItem;

import java.util.ArrayList;
import java.util.List;

/** Collects the guide's steps; build() shows the first step at once and returns its controller. */
public class HighlightBuilder {
    final Fragment fragment;
    final List<HighlightItem> items = new ArrayList<>();
    String tag;
    int style;
    boolean cancelable;
    OnStepChangedListener onStepChangedListener;

    public HighlightBuilder(Fragment fragment) {
        this.fragment = fragment;
    }

    public HighlightBuilder setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public HighlightBuilder setStyle(int style) {
        this.style = style;
        return this;
    }

    public HighlightBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public HighlightBuilder setOnStepChangedListener(OnStepChangedListener listener) {
        this.onStepChangedListener = listener;
        return this;
    }

    public HighlightBuilder addItem(HighlightItem item) {
        items.add(item);
        return this;
    }

    public GuideController build() {
        GuideController controller = new GuideController(this);
        // With no items, or with a fragment that has no activity, next(0) closes at once and
        // nothing is shown.
        controller.next(0);
        return controller;
    }
}
