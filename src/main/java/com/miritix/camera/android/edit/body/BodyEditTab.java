/*
 * Provides the body-editing menu tab: a horizontal RecyclerView lists the slim functions from
 * EditFunctionRegistry, and tapping one navigates to that function by id. A floating card inflated
 * from edit_wallpaper_layout serves as the bottom bar view. Its expanded or collapsed state is
 * kept in PreferenceConfig, animated by the click handler and restored on each initFunction call.
 * The tab confirms nothing itself; applyAdjustment only raises the global
 * AppConstants.isSelectMode flag.
 */
package com.miritix.camera.android.edit.body;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.miritix.camera.android.analytics.EventTracker;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.contant.AppConstants;
import com.miritix.camera.android.edit.base.BaseEditController;
import com.miritix.camera.android.edit.base.EditFunctionRegistry;
import com.miritix.camera.android.edit.base.EditView;
import com.miritix.camera.android.edit.base.SpacingDecoration;
import com.miritix.camera.android.edit.base.ToolTabAdapter;
import com.miritix.camera.android.ui.RoundRectImageView;
import com.miritix.camera.android.preference.PreferenceConfig;
import com.miritix.camera.android.util.DensityUtil;
import com.miritix.camera.android.util.ScreenUtil;
import com.sq.magic.camera.R;

public class BodyEditTab extends BaseEditController<View, View, View> implements View.OnClickListener {

    public RecyclerView recyclerView;
    /**
     * Resolved once, at class load, from the application's resources, so CameraApp must already
     * hold its application instance when this class is first used.
     */
    public static final int marginStart = CameraApp.getApplication().getResources().getDimensionPixelSize(R.dimen.edit_second_tab_margin_start);
    public static final int marginEnd = CameraApp.getApplication().getResources().getDimensionPixelSize(R.dimen.edit_second_tab_margin_end);
    public static final int marginCenter = CameraApp.getApplication().getResources().getDimensionPixelSize(R.dimen.edit_second_tab_margin_center);

    @Override
    public boolean handleBack() {
        // Back always closes the tab and reports it handled, while goBack declines.
        returnToParent();
        return true;
    }

    @Override
    public boolean goBack() {
        return false;
    }

    @Override
    public boolean applyAdjustment() {
        // Sets the shared select-mode flag and returns false, reporting that no adjustment was
        // applied here.
        AppConstants.isSelectMode = true;
        return false;
    }

    @Override
    public View createTopView() {
        return null;
    }

    @Override
    public View createBottomView() {
        View mBottomView = LayoutInflater.from(getContext())
                .inflate(R.layout.body_layout, null);
        mBottomView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                getResources2().getDimensionPixelSize(
                        R.dimen.edit_adjust_tab_Height)));
        return mBottomView;
    }

    @Override
    public View createBottomBarView() {
        RoundRectImageView ivGif;
        bottomBarView = LayoutInflater.from(getContext()).inflate(R.layout.edit_wallpaper_layout, null);
        bottomBarView.findViewById(R.id.rl_flow).setOnClickListener(this);
        bottomBarView.findViewById(R.id.edit_wallpaper_close).setOnClickListener(this);
        ivGif = (RoundRectImageView) bottomBarView.findViewById(R.id.iv_gif);
        // Each time the card is created its stored state is set to expanded, so it starts
        // expanded.
        PreferenceConfig.setEditWallpaperSpand(true);
        float height = getContext().getResources().getDimension(R.dimen.edit_wallpaper_height);
        float width = getContext().getResources().getDimension(R.dimen.edit_wallpaper_width);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        // The bottom margin is tab height plus bottom bar height plus the wallpaper bottom margin,
        // placing the right-aligned card above both panels.
        layoutParams.setMargins(0, 0, 0, Math.round(getTabHeight()
                + getBottomBarHeight()
                + getContext().getResources().getDimension(R.dimen.edit_wallpaper_bottommargin)));
        layoutParams.width = (int) width;
        layoutParams.height = (int) height;
        bottomBarView.setLayoutParams(layoutParams);
        return bottomBarView;
    }

    @Override
    public boolean onActivityResult(Intent data) {
        return false;
    }

    @Override
    public void onFunctionShown(EditView view) {

    }

    @Override
    public void release() {
    }

    @Override
    public void initFunction(EditView view, boolean isFirst) {
        if (isFirst) {
            recyclerView = (RecyclerView) bottomView.findViewById(R.id.body_recyclerview);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            // Six items of 50dp each, for example 150 px at density 3, give 900 px. With start,
            // end and center margins of 10, marginTotalMin is 120 and needShow is 1020. A 1080 px
            // screen exceeds that, so spaceShow is (1080-900)/6 = 30 and each spacing gets 15.
            int viewTotalMin = DensityUtil.dpToPx(getContext(), 50.0f) * 6;
            int marginTotalMin = marginCenter * 10 + marginStart + marginEnd;
            int needShow = viewTotalMin + marginTotalMin;
            int ss = ScreenUtil.screenWidth;
            // Spread the six items evenly when the screen is wide enough
            if (ss > needShow) {
                int spaceShow = (ss - viewTotalMin) / 6;
                recyclerView.addItemDecoration(new SpacingDecoration(spaceShow / 2, spaceShow / 2, spaceShow / 2));
            } else {
                recyclerView.addItemDecoration(new SpacingDecoration(marginStart, marginEnd, marginCenter));
            }
            // Each item view carries its FunctionItem as its tag; the click reads it back to get
            // the id to navigate to.
            recyclerView.setAdapter(new ToolTabAdapter(getContext(), EditFunctionRegistry.getSlimFunctions(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EditFunctionRegistry.FunctionItem item = (EditFunctionRegistry.FunctionItem) v.getTag();
                    navigate(item.getId(), false, true);
                }
            }));
        }
        // The card exists only after createBottomBarView. Collapsed shifts it right by
        // edit_wallpaper_image_anim_width, and expanded puts it back at zero.
        if (bottomBarView != null) {
            if (!PreferenceConfig.isEditWallpaperSpand()) {
                float width = getContext().getResources().getDimension(R.dimen.edit_wallpaper_image_anim_width);
                bottomBarView.setTranslationX(width);
            } else {
                bottomBarView.setTranslationX(0);
            }
        }

        // Logged on every initFunction call, not just the first.
        EventTracker.trackEvent(getContext(), "BodyEditCli");
    }

    @Override
    public boolean supportsUndo() {
        return true;
    }

    @Override
    public boolean supportsRedo() {
        return true;
    }

    @Override
    public boolean supportsConfirm() {
        return false;
    }

    @Override
    public boolean supportsCrop() {
        // Each time crop support is queried, an event is logged before the base class answers.
        EventTracker.trackEvent(getContext(), "BodySucc");
        return super.supportsCrop();
    }

    @Override
    public boolean supportsShowBase() {
        return true;
    }

    @Override
    public boolean supportsTouch() {
        return true;
    }

    @Override
    public float getBottomBarHeight() {
        return getResources2()
                .getDimension(R.dimen.edit_little_tab_list_Height);
    }

    @Override
    public float getTabHeight() {
        return getResources2()
                .getDimension(R.dimen.edit_adjust_tab_Height);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            // Tapping the card expands it only when it is collapsed; a tap on an expanded card
            // does nothing.
            case R.id.rl_flow:
                if (!PreferenceConfig.isEditWallpaperSpand()) {
                    bottomBarView.animate().translationX(0).setDuration(300).start();
                    PreferenceConfig.setEditWallpaperSpand(true);
                }
                break;
            // Close always animates the collapse and stores false, even when the card is already
            // collapsed.
            case R.id.edit_wallpaper_close:
                float width = getContext().getResources().getDimension(R.dimen.edit_wallpaper_image_anim_width);
                bottomBarView.animate().translationX(width).setDuration(300).start();
                PreferenceConfig.setEditWallpaperSpand(false);
                break;
            default:
                break;
        }
    }
}
