/*
 * Base class for shooting screens hosted in a pager. Subclasses supply a layout id, initData and
 * initViews, and may override the visibility hooks. Once the view exists, the base runs initData,
 * initViews and then initOnce, which calls onReenter on every view creation after the first.
 * Visibility combines the user-visible hint with the resume and pause callbacks, and the selected
 * flag survives state saving. Scroll requests go to a HomeCallbacks delegate that must be set
 * first.
 */
package com.miritix.camera.android.shoot.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miritix.camera.android.base.BaseActivity;
import com.miritix.camera.android.main.base.HomeCallbacks;

public abstract class BaseShootFragment extends Fragment implements HomeCallbacks {

    private static final String STATE_SELECTED = "selected_state";

    public Context context;

    public View rootView;

    public BaseActivity activity;

    public boolean selected;

    public HomeCallbacks controllerDelegate;

    public boolean initDone = false;

    public abstract int getLayoutId();

    public abstract void initData();

    public boolean viewCreated = false;

    public boolean skipFirstResume = true;

    public boolean userVisible = false;

    public abstract void initViews();

    public void setControllerDelegate(HomeCallbacks delegate) {
        controllerDelegate = delegate;
    }

    public BaseActivity getBaseActivity() {
        return activity;
    }

    public void setBaseActivity(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void enableScroll(Fragment arg) {
        // setControllerDelegate must run before any scroll call; without a delegate both scroll
        // methods throw RuntimeException.
        if(controllerDelegate != null) {
            controllerDelegate.enableScroll(arg);
        } else {
            throw new RuntimeException("create BaseFragment you need setControllerDelegate");
        }
    }

    public void onEvent(String event, boolean hasRoationILv, boolean hasClientId) {
         //empty
    }

    @Override
    public void unEnableScroll() {
        if(controllerDelegate != null) {
            controllerDelegate.unEnableScroll();
        } else {
            throw new RuntimeException("create BaseFragment you need setControllerDelegate");
        }
    }

    public final void onInvisible() {
        //empty
    }

    public void onVisible() {
        //empty
    }

    public void onReenter() {
        //empty
    }

    /**
     * initDone is never cleared, so only the first view creation of this instance skips onReenter.
     */
    public final synchronized void initOnce() {
        if(initDone) {
            onReenter();
        } else {
            initDone = true;
        }
    }

    public boolean isSelected() {
        return selected;
    }

    public void select() {
        selected = true;
    }

    public void deselect() {
        selected = false;
    }

    public boolean isVisibleToUser() {
        // Both flags are needed because the hint alone can be true before the view exists.
        return viewCreated && userVisible;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context != null) {
            this.context = context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The hint gates the callback, so a fragment already paged out of view is not told it
        // became invisible again on pause.
        if(getUserVisibleHint()) {
            onInvisible();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // ViewPager 初始化时的首次 onResume 不触发可见回调
        if(skipFirstResume) {
            skipFirstResume = false;
            return;
        }

        if(getUserVisibleHint()) {
            onVisible();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // onViewStateRestored reads this key back to reselect or deselect the fragment.
        outState.putBoolean(STATE_SELECTED, isSelected());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
        initData();
        initViews();
        // initOnce runs after initViews, so onReenter can rely on the views the subclass has just
        // built.
        initOnce();
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if(savedInstanceState != null) {
            boolean selected = savedInstanceState.getBoolean(STATE_SELECTED, false);
            if(selected) {
                select();
            } else {
                deselect();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only records the flag. onVisible is not called here but on the next onResume while the
        // hint is true.
        userVisible = isVisibleToUser;
    }
}
