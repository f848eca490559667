/*
 * Edit controller for the beauty function. It builds a bottom panel with a horizontal list of
 * beauty sub-functions, and tapping an entry navigates to that sub-function by id. It also builds
 * a floating card pinned at the bottom right, just above the tab and the bottom bar. The card's
 * expanded or collapsed state lives in PreferenceConfig: createBottomBarView marks it expanded,
 * the card's two buttons animate it in or out and update the flag, and initFunction reapplies the
 * stored state without animation each time it runs. Undo, redo, show-base and touch are enabled
 * and confirm is not.
 */
package com.miritix.camera.android.edit.beauty;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.miritix.camera.android.analytics.EventTracker;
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

public class BeautyPanel extends BaseEditController<View, View, View> implements View.OnClickListener {
    public RecyclerView recyclerView;

    @Override
    public View createTopView() {
        return null;
    }

    @Override
    public View createBottomView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.beauty_layout, null);
        // The height in whole pixels from the same dimension that getTabHeight returns as a float.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getResources2().getDimensionPixelSize(R.dimen.edit_adjust_tab_Height));
        view.setLayoutParams(params);
        return view;
    }

    @Override
    public View createBottomBarView() {
        this.bottomBarView = LayoutInflater.from(getContext()).inflate(R.layout.edit_wallpaper_layout, null);
        bottomBarView.findViewById(R.id.rl_flow).setOnClickListener(this);
        bottomBarView.findViewById(R.id.edit_wallpaper_close).setOnClickListener(this);
        RoundRectImageView iv_gif = (RoundRectImageView) bottomBarView.findViewById(R.id.iv_gif);
        //展开状态
        PreferenceConfig.setEditWallpaperSpand(true);
        float hh = getContext().getResources().getDimension(R.dimen.edit_wallpaper_height);
        float m_bottomMargin = getContext().getResources().getDimension(R.dimen.edit_wallpaper_bottommargin);
        float ww = getContext().getResources().getDimension(R.dimen.edit_wallpaper_width);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // -1 is RelativeLayout.TRUE, pinning the card to the parent's bottom-right corner.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        // Adds tab height, bottom bar height and the extra margin so the card clears both bars,
        // e.g. 100 + 40 + 12.4 px rounds to 152.
        params.setMargins(0, 0, 0, Math.round(getTabHeight() + getBottomBarHeight() + m_bottomMargin));
        // The casts cut off fractional pixels from the dimensions.
        params.width = (int) ww;
        params.height = (int) hh;
        bottomBarView.setLayoutParams(params);
        return bottomBarView;
    }

    @Override
    public void initFunction(EditView editView, boolean first) {
        // The list is built only on the first call, so later calls don't add a second decoration
        // or adapter and only restore the card state.
        if (first) {

            recyclerView = (RecyclerView) bottomView.findViewById(R.id.beauty_recyclerview);

            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

            // Spreads five 50dp items across the screen: leftover width divided by 5, e.g. 1080 px
            // wide at 3x density gives (1080 - 750) / 5 = 66.
            int itemSpacing = (ScreenUtil.screenWidth - DensityUtil.dpToPx(getContext(), 50) * 5) / 5;

            // Half the spacing goes on each side of every item, so neighbours sit 66 px apart and
            // the outer edges get 33 px: 750 + 10 × 33 = 1080.
            int firstMargin = itemSpacing / 2;

            recyclerView.addItemDecoration(new SpacingDecoration(firstMargin, firstMargin, firstMargin));

            recyclerView.setAdapter(new ToolTabAdapter(getContext(), EditFunctionRegistry.getBeautyFunctions(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag was set by ToolTabAdapter.onBindViewHolder.
                    EditFunctionRegistry.FunctionItem own = (EditFunctionRegistry.FunctionItem) v.getTag();
                    navigate(own.getId(), false, true);
                }
            }));
        }
        // Guarded because only createBottomBarView sets the card.
        if(bottomBarView != null){
            if (!PreferenceConfig.isEditWallpaperSpand()) {
                // A collapsed card is moved right by the animation-width dimension with no
                // animation, matching where the close button's animation leaves it.
                float translateX = getContext().getResources().getDimension(R.dimen.edit_wallpaper_image_anim_width);
                bottomBarView.setTranslationX(translateX);
            } else {
                bottomBarView.setTranslationX(0);
            }
        }
        // Logged on every call, not only the first.
        EventTracker.trackEvent(getContext(), "BeautyEditCli");
    }

    @Override
    public void onFunctionShown(EditView view) {

    }

    @Override
    public boolean supportsCrop() {
        // Logs an event each time it is queried, then uses the base answer.
        EventTracker.trackEvent(getContext(), "BeautySucc");
        return super.supportsCrop();
    }

    @Override
    public boolean supportsConfirm() {
        return false;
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
    public boolean supportsShowBase() {
        return true;
    }

    @Override
    public boolean goBack() {
        return false;
    }

    @Override
    public boolean applyAdjustment() {
        return false;
    }

    @Override
    public boolean supportsTouch() {
        return true;
    }

    @Override
    public boolean onActivityResult(Intent intent) {
        return false;
    }

    @Override
    public float getTabHeight() {
        return getResources2().getDimension(R.dimen.edit_adjust_tab_Height);
    }

    @Override
    public float getBottomBarHeight() {
        return getResources2().getDimension(R.dimen.edit_little_tab_list_Height);
    }

    @Override
    public boolean handleBack() {
        // Always goes back to the parent function and reports the back press as handled.
        returnToParent();
        return true;
    }

    @Override
    public void release() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_flow://展开
                // Expands only when collapsed, so an expanded card isn't animated again.
                if (!PreferenceConfig.isEditWallpaperSpand()) {
                    // A 300 ms slide back to its resting position.
                    bottomBarView.animate().translationX(0).setDuration(300).start();
                    PreferenceConfig.setEditWallpaperSpand(true);
                }
                break;
            case R.id.edit_wallpaper_close://缩起
                // Collapses unconditionally, using the same dimension initFunction uses, so the
                // animated and restored positions match.
                float translateX = getContext().getResources().getDimension(R.dimen.edit_wallpaper_image_anim_width);
                bottomBarView.animate().translationX(translateX).setDuration(300).start();
                PreferenceConfig.setEditWallpaperSpand(false);
                break;
        }

    }
}
