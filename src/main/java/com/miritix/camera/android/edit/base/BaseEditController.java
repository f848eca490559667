/*
 * Base for each photo-edit function: forwards the EditView calls to a host, lazily builds its top,
 * bottom and bottom-bar views, and handles moving between functions. The registry sets the host,
 * ids, edit flags and bitmap source before use. activate then runs the subclass's initFunction.
 * navigate either deactivates the controller, detaching its views and calling onFunctionShown, or
 * only hides its views, and then the host switches function. All capability queries default to
 * false, for subclasses to override.
 */
package com.miritix.camera.android.edit.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.miritix.camera.android.edit.PhotoEditActivity;
import com.miritix.camera.android.filter.camera.CaptureListener;
import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.log.AppLogger;
import com.sq.magic.camera.R;

import java.util.List;

/**
 * C is the top view type, O the bottom view type and OT the bottom bar view type, matching
 * createTopView, createBottomView and createBottomBarView.
 */
public abstract class BaseEditController<C extends View, O extends View,OT extends View> implements EditView{

    public PendingValue<Bitmap> bitmapSource;
    public List<ResourceType>     editFlags;
    /**
     * Every forwarding method dereferences host, so setHost must run before any of them.
     */
    public EditView               host;
    /**
     * As filled by the registry, this holds the parent function's id, which returnToParent
     * navigates to. functionLevel holds this function's own id.
     */
    public int                    functionId;
    public int                    functionLevel;
    public O                      bottomView;
    public C                      topView;
    public OT                     bottomBarView;
    /**
     * True between activate and deactivate. Hiding through navigate with fromController false
     * leaves it true.
     */
    public boolean                active = false;

    @Override
    public void setFiltFrameListener(CaptureListener listener) {
        host.setFiltFrameListener(listener);
    }

    @Override
    public void setShowBaseImage(boolean showBase) {
        host.setShowBaseImage(showBase);
    }

    @Override
    public void setConfirmEnable(boolean enable) {
        host.setConfirmEnable(enable);
    }

    @Override
    public void setCompareEnable(boolean enable) {
        host.setCompareEnable(enable);
    }

    @Override
    public void setUndoEnable(boolean enable) {
        host.setUndoEnable(enable);
    }

    @Override
    public void setRedoEnable(boolean enable) {
        host.setRedoEnable(enable);
    }

    @Override
    public void setFilter(GPUImageFilter filter) {
        host.setFilter(filter);
    }

    @Override
    public void updateSrcBitmap(Bitmap newBitmap) {
        host.updateSrcBitmap(newBitmap);
    }

    @Override
    public void setBottomBarName(int resId) {
        host.setBottomBarName(resId);
    }

    @Override
    public void requestRender() {
        host.requestRender();
    }

    @Override
    public void setBottomBarHeight(float height) {
        host.setBottomBarHeight(height);
    }

    @Override
    public void showLoading() {
        host.showLoading();
    }

    @Override
    public void dismissLoading() {
        host.dismissLoading();
    }

    @Override
    public Activity getContext() {
        return host.getContext();
    }

    @Override
    public void navigationToFunction(int functionId, boolean fromController) {
       // Passes the functionId parameter, which shadows the field. The call always deactivates
       // this controller and sends toParent false; the fromController argument is not read.
       navigate(functionId,true,false);
    }

    public void setEditFlags(List<ResourceType> flags) {
        this.editFlags = flags;
    }

    public void setHost(EditView host) {
        this.host = host;
    }

    public void setFunctionId(int functionId) {
        this.functionId = functionId;
    }

    /**
     * The default is the large tab list height; controllers with a smaller bar override this.
     */
    public float getBottomBarHeight() {
       return getResources2().getDimension(R.dimen.edit_large_tab_list_Height);
    }

    public float getTabHeight() {
        return getResources2().getDimension(R.dimen.edit_default_tab_Height);
    }

    public EditView getHost() {
        return host;
    }

    public int getFunctionLevel() {
        return functionLevel;
    }

    @Override
    public Bitmap getExternalBitmapWithFilterApplied(final Bitmap bitmap, final GPUImageFilter filter) {
        return host.getExternalBitmapWithFilterApplied(bitmap,filter);
    }

    public void setFunctionLevel(int functionLevel) {
        this.functionLevel = functionLevel;
    }

    public boolean handleBack() {
        return false;
    }

    public void onPause() {

    }

    public boolean supportsAlpha() {
        return false;
    }

    public void onCompareToggled(boolean enabled) {

    }

    public C getTopView() {
        // Created on first request and then cached. A null from createTopView is not cached, so
        // creation is tried again on the next call; the same holds for the other two getters.
        if(topView == null){
            topView = createTopView();
        }
        return topView;
    }

    public O getBottomView() {
        if(bottomView == null){
            bottomView = createBottomView();
        }
        return bottomView;
    }

    public OT getBottomBarView() {
        if(bottomBarView == null){
            bottomBarView = createBottomBarView();
        }
        return bottomBarView;
    }

    public Resources getResources2() {
        // Goes through getContext and so through host, which must already be set.
        return getContext().getResources();
    }

    public PendingValue<Bitmap> getBitmapSource() {
        return bitmapSource;
    }

    public boolean supportsLoading() {
        return false;
    }

    public boolean supportsUndo() {
        return false;
    }

    public boolean supportsRedo() {
        return false;
    }

    public boolean isActive() {
        return active;
    }


    public boolean supportsShowBase() {
        return false;
    }

    public boolean supportsZoom() {
        return false;
    }

    public boolean supportsTouch() {
        return false;
    }


    public boolean supportsRotate() {
        return false;
    }

    public boolean supportsCompare() {
        return false;
    }

    public boolean supportsConfirm() {
        return false;
    }

    public boolean supportsCrop() { return false;}

    public boolean supportsFiltering(){return false;}

    public boolean supportsMosaic() {
        return false;
    }

    public void returnToParent(){
        navigateTo(functionId);
    }

    public void setBitmapSource(PendingValue<Bitmap> bitmapSource) {
        this.bitmapSource = bitmapSource;
    }

    public abstract C createTopView();

    public abstract O createBottomView();

    public abstract OT createBottomBarView();

    public abstract boolean onActivityResult(Intent data);

    public abstract void release();

    public abstract void onFunctionShown(EditView host);

    public abstract void initFunction(EditView host,boolean needInit);

    public abstract boolean goBack();

    public abstract boolean applyAdjustment();

    /**
     * Final, so every activation marks the controller active before initFunction runs. needInit
     * tells the subclass whether to build its views and filters.
     */
    public final void activate(final EditView host, boolean needInit) {

        active = true;

        initFunction(host,needInit);

        if (AppLogger.isLoggingEnabled()) {
            AppLogger.logInfo(getClass().getName(), "激活Controller");
        }
    }


    public void deactivate() {

        active = false;

        // An Android View can have only one parent, so detaching each view lets the host add it
        // again on a later activation. onFunctionShown runs after the detaching.
        prepareView(topView);

        prepareView(bottomView);

        prepareView(bottomBarView);

        onFunctionShown(host);

        if (AppLogger.isLoggingEnabled()) {
            AppLogger.logInfo(getClass().getName(), "销毁Controller");
        }
    }

    public boolean dispatchIntent(final Intent data) {

        // A null intent, or one whose resource type is not among editFlags, returns false without
        // being handled; otherwise onActivityResult decides.
        if (data != null) {
            final ResourceType resType = IntentExtras.getResType(data);
            if (hasEditFlag(resType)) {
                return onActivityResult(data);
            }
        }

        return false;
    }

    public void prepareView(final View view) {

        if (view == null) {
            return;
        }

        // Visibility is reset because navigate may have set the view to GONE when hiding it.
        view.setVisibility(View.VISIBLE);

        final ViewGroup parent = (ViewGroup) view.getParent();

        if (parent != null) {
            parent.removeView(view);
        }
    }

    public void navigate(int childFunctionId, boolean fromController, boolean toParent) {

        // Leaving for good deactivates the controller and detaches its views. Otherwise the views
        // stay attached but are hidden, and active stays true.
        if (fromController) {
            deactivate();
        } else {
            //隐藏自己
           if(bottomBarView != null){
               // Hiding the bottom bar also has the activity show its bottom line background. The
               // cast requires the host's context to be a PhotoEditActivity.
               bottomBarView.setVisibility(View.GONE);
               ((PhotoEditActivity)getContext()).setBottomLineBgVisiable(true);
           }
           if(topView != null){
               topView.setVisibility(View.GONE);
            }
           if(bottomView != null){
               bottomView.setVisibility(View.GONE);
            }
            if (AppLogger.isLoggingEnabled()) {
                AppLogger.logInfo(getClass().getName(), "隐藏Controller");
            }
        }

        // The host switches in both cases; toParent tells it whether the target is the parent.
        host.navigationToFunction(childFunctionId, toParent);
    }

    public void navigateTo(int parentFunctionId) {
        navigate(parentFunctionId, true, true);
    }

    public boolean hasEditFlag(final ResourceType flag) {
        // Null or empty flags never match, so controllers registered without resource types turn
        // down every intent.
        return editFlags != null && !editFlags.isEmpty() && editFlags.contains(flag);
    }
}
