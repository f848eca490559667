/*
 * Dialog with two choices for a store package: open HomeActivity with it, or open GalleryActivity
 * in filter mode. showApply stores the package name and store type that the shared click handler
 * later passes on, so it must be used instead of plain show. The hotApply flag switches to
 * alternate calls: applying on an already open HomeActivity, or starting the gallery for a result.
 * Either choice dismisses the dialog, and a RecommendActivity owner is also finished.
 */
package com.miritix.camera.android.store.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.database.type.StoreTypeBean;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.gallery.GalleryActivity;
import com.miritix.camera.android.main.HomeActivity;
import com.miritix.camera.android.recommend.RecommendActivity;
import com.sq.magic.camera.R;

public class StoreApplyDialog extends Dialog {
    public View cameraFilterView;
    public View editFilterView;
    public String packageName;
    public StoreTypeBean storeType;
    public Activity ownerActivity;
    /**
     * Set with setHotApply before showApply; it is read when a choice is clicked, not at show
     * time.
     */
    public boolean hotApply = false;

    public StoreApplyDialog(Activity context) {
        super(context, R.style.storeApplyDialog);
        // Kept as an Activity so the click handler can start screens from it and check its
        // concrete type.
        ownerActivity = context;
        View inflateView = LayoutInflater.from(context).inflate(R.layout.store_apply_dialog, null);
        setContentView(inflateView);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        setupViews(inflateView);
    }

    public final void setupViews(View view) {
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // Starts at the top-left; showApply switches gravity to center before showing.
        attributes.gravity = Gravity.LEFT | Gravity.TOP;
        attributes.width = WindowManager.LayoutParams.WRAP_CONTENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        attributes.format = PixelFormat.RGBA_8888;
        getWindow().setAttributes(attributes);
        cameraFilterView = view.findViewById(R.id.camera_filter);
        editFilterView = view.findViewById(R.id.edit_filter);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == cameraFilterView) {
                    if (hotApply) {
                        // With hotApply, only a HomeActivity owner applies the package; any other
                        // owner gets no action, but the dialog still closes.
                        if (ownerActivity instanceof HomeActivity) {
                            ((HomeActivity) ownerActivity).applyHotAR(-1, packageName, false);
                        }
                    } else {
                        if (ownerActivity instanceof RecommendActivity) {
                            HomeActivity.startActivity(ownerActivity, -1, packageName, storeType, 102);
                        } else {
                            HomeActivity.startActivity(ownerActivity, packageName, storeType);
                        }
                    }
                } else if (v == editFilterView) {
                    if (hotApply) {
                        GalleryActivity.startGalleryForResultActivity(ownerActivity, 6, ResourceType.FILTER.getValue(), packageName, storeType, 10002);
                    } else {
                        GalleryActivity.startGalleryActivity(ownerActivity, 6, ResourceType.FILTER.getValue(), packageName, storeType);
                    }
                }
                // Dismissing, and finishing a RecommendActivity owner, happen after the launch
                // call for both choices.
                dismiss();
                if (ownerActivity instanceof RecommendActivity) {
                    ownerActivity.finish();
                }
            }
        };
        cameraFilterView.setOnClickListener(onClickListener);
        editFilterView.setOnClickListener(onClickListener);
        WindowManager wm = (WindowManager) CameraApp.getApplication().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
    }

    public void setHotApply(boolean hotApply) {
        this.hotApply = hotApply;
    }

    public void showApply(String packageName, StoreTypeBean storeType) {
        this.packageName = packageName;
        this.storeType = storeType;
        // Gravity is changed before show so the dialog appears centered.
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.gravity = Gravity.CENTER;
        getWindow().setAttributes(attributes);
        show();
    }
}
