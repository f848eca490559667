/*
 * Runs the filter step of the photo editor, with a FilterOperationView as the bottom panel that
 * lists and previews filters. When the page is shown, initFunction wires the panel to this
 * controller, loads the local filter list and requests store data. The local list is either
 * refreshed at once or after loadListener fires. Confirming either sends a user without access to
 * a VIP-only filter to the subscribe screen, or renders the chosen filter onto the source bitmap
 * and returns to the parent. Filters picked in another activity come back through onActivityResult
 * and are selected by package name.
 */
package com.miritix.camera.android.edit.filter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miritix.camera.android.analytics.EventTracker;
import com.miritix.camera.android.contant.AppConstants;
import com.miritix.camera.android.database.ResourceInitListener;
import com.miritix.camera.android.database.ResourceInitManager;
import com.miritix.camera.android.database.store.StoreBeanGroup;
import com.miritix.camera.android.database.store.StoreDataProvider;
import com.miritix.camera.android.database.type.StoreTypeBean;
import com.miritix.camera.android.edit.base.BaseEditController;
import com.miritix.camera.android.edit.base.EditView;
import com.miritix.camera.android.edit.base.IntentExtras;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.edit.filter.view.FilterOperationView;
import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.subscribe.ui.SubscribeActivity;
import com.miritix.camera.android.util.DialogUtils;
import com.sq.magic.camera.R;

public class FilterEditPage extends BaseEditController<View, FilterOperationView, View> {

    /**
     * Assigned only when filter resources were not ready in loadFilterData, so it can still be
     * null when loadListener runs; hence the null check there.
     */
    public ProgressDialog progressDialog;

    /**
     * Registered in loadFilterData and removed in releaseFilterData; on callback it closes the
     * waiting dialog and refreshes the panel's list. The lock argument is not used.
     */
    public ResourceInitListener loadListener = new ResourceInitListener() {
        @Override
        public void onInitFinished(ResourceType type, boolean lock) {
            if (null != progressDialog) {
                progressDialog.dismiss();
            }
            bottomView.updateDatas();
        }
    };

    ///////////////////////////////////////////////////////////////////////////
    // 滤镜数据
    ///////////////////////////////////////////////////////////////////////////
    public final void loadFilterData() {
        // When isInitFinished reports true for FILTER, the list is refreshed at once. Otherwise a
        // progress dialog stays up until loadListener fires.
        if (ResourceInitManager.getInstance().isInitFinished(ResourceType.FILTER)) {
            bottomView.updateDatas();
        } else {
            progressDialog = DialogUtils.showProgressDialog(getContext(), true, false);
            ResourceInitManager.getInstance().addListener(ResourceType.FILTER, loadListener);
        }
    }

    /**
     * Undoes loadFilterData: clears the panel and unregisters loadListener from the manager it was
     * added to.
     */
    public final void releaseFilterData() {
        if (null != bottomView) {
            bottomView.reset();
        }
        ResourceInitManager.getInstance().removeListener(ResourceType.FILTER, loadListener);
    }

    @Override
    public float getBottomBarHeight() {
        return getResources2().getDimension(R.dimen.edit_bottom_bar_height);
    }

    @Override
    public float getTabHeight() {
        return getResources2().getDimension(R.dimen.edit_filter_tab_Height);
    }

    @Override
    public boolean handleBack() {
        returnToParent();
        return true;
    }

    @Override
    public boolean supportsCompare() {
        return true;
    }

    @Override
    public boolean supportsShowBase() {
        return false;
    }

    @Override
    public View createTopView() {
        return null;
    }

    @Override
    public boolean supportsConfirm() {
        return true;
    }

    @Override
    public boolean supportsTouch() {
        return false;
    }

    @Override
    public boolean supportsUndo() {
        return false;
    }

    @Override
    public boolean supportsRedo() {
        return true;
    }

    @Override
    public boolean applyAdjustment() {
        // A VIP-only selection without a subscription ends here: the bitmap is left as it was and
        // the page stays open.
        if (bottomView.isUseVipResource()) {
            SubscribeActivity.startActivity(getContext(), 6);
            return false;
        } else {
            // Renders the panel's current filter onto the current source bitmap and makes the
            // result the new source.
            Bitmap bphoto = getExternalBitmapWithFilterApplied(bitmapSource.getValue(), bottomView.getApplyCurrentFilter());
            updateSrcBitmap(bphoto);
        }
        EventTracker.trackEventLabel(getContext(), "EditFilterUsed", bottomView.getApplyCurrentFilterPkg());
        returnToParent();
        // Set after leaving the page; the tracked label is the applied filter's package.
        AppConstants.isLoadingPhotos = true;
        return false;
    }

    @Override
    public void setFilter(GPUImageFilter filter) {
        super.setFilter(filter);
    }

    @Override
    public void onPause() {
        if (bottomView != null) {
            bottomView.refleshDatas();
        }
    }

    @Override
    public void onFunctionShown(EditView oldState) {
        releaseFilterData();
    }

    @Override
    public void initFunction(EditView oldState, boolean shown) {
        // Only a shown page wires the delegate and starts loading; confirm and compare are
        // disabled and the title is set in either case.
        if (shown) {
            bottomView.setPhotoEditDelegate(this);
            loadFilterData();
            // The store result arrives in storeListener, which hands it to the panel.
            StoreDataProvider.getInstance().load(ResourceType.FILTER, true, storeListener);

        }
        setConfirmEnable(false);
        setCompareEnable(false);
        setBottomBarName(R.string.edit_filter);
        EventTracker.trackEvent(getContext(), "EditFilterEditCli");
    }

    @Override
    public void release() {
        if (bottomView != null) {
            bottomView.onDestroy(true);
        }
    }

    @Override
    public View createBottomBarView() {
        return null;
    }

    @Override
    public FilterOperationView createBottomView() {
        // Inflated without a parent, so no layout params come from the XML root; the next line
        // sets full width and wrap-content height instead.
        FilterOperationView view = (FilterOperationView) LayoutInflater.from(getContext()).inflate(R.layout.view_edit_filter_operation_layout, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    @Override
    public boolean goBack() {
        // Leaves the page like handleBack, but returns false where handleBack returns true.
        returnToParent();
        return false;
    }

    public StoreDataProvider.StoreDataListener storeListener = new StoreDataProvider.StoreDataListener() {
        @Override
        public void onStoreDataLoaded(ResourceType resourceType, StoreBeanGroup storeBeanGroup) {
            bottomView.setStoreDatas(storeBeanGroup);
        }
    };

    public final void applyFilter(String filterPkg, StoreTypeBean type) {
        bottomView.selectFilter(filterPkg, type);
    }

    @Override
    public boolean onActivityResult(Intent data) {
        // A null or empty package name selects nothing and reports the result as unhandled.
        String filterName = IntentExtras.getResPackageName(data);
        StoreTypeBean type = IntentExtras.getStoreTypeBean(data);
        if (!TextUtils.isEmpty(filterName)) {
            applyFilter(filterName, type);
            return true;
        }
        return false;
    }

    @Override
    public void onCompareToggled(boolean down) {
        bottomView.onTouchCompare(down);
    }

}
