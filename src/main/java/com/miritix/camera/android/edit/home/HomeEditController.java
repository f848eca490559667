/*
 * Every view factory returns null and every lifecycle hook does nothing or returns false, so this
 * controller acts only through its sizes and flags. Its bottom bar is as tall as the tab strip, it
 * has no panel height, and all four support flags are true.
 */
package com.miritix.camera.android.edit.home;

import android.content.Intent;
import android.view.View;

import com.miritix.camera.android.edit.base.BaseEditController;
import com.miritix.camera.android.edit.base.EditView;
import com.sq.magic.camera.R;

/**
 * The editor's root function (id 1): the photo on the plain image view, the main tab strip and
 * the exit and save texts. It has no views of its own and nothing to apply.
 */
public class HomeEditController extends BaseEditController<View, View, View> {

    @Override
    public View createTopView() {
        return null;
    }

    @Override
    public View createBottomView() {
        return null;
    }

    @Override
    public View createBottomBarView() {
        return null;
    }

    @Override
    public boolean onActivityResult(Intent data) {
        // No activity result is handled here.
        return false;
    }

    @Override
    public void release() {
    }

    @Override
    public void onFunctionShown(EditView host) {
    }

    @Override
    public void initFunction(EditView host, boolean needInit) {
    }

    @Override
    public boolean goBack() {
        // False leaves the back action to whoever asked.
        return false;
    }

    @Override
    public boolean applyAdjustment() {
        // Nothing is applied, since this function holds no edits.
        return false;
    }

    /** Only the main tab strip is below the photo. */
    @Override
    public float getBottomBarHeight() {
        return getResources2().getDimension(R.dimen.edit_little_tab_list_Height);
    }

    @Override
    public float getTabHeight() {
        // Zero, because no panel sits above the tab strip.
        return 0;
    }

    @Override
    public boolean supportsShowBase() {
        return true;
    }

    @Override
    public boolean supportsUndo() {
        return true;
    }

    @Override
    public boolean supportsTouch() {
        return true;
    }

    @Override
    public boolean supportsLoading() {
        return true;
    }
}
