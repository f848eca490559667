/*
 * Controls the adjust tab of the editor. Its bottom view holds a horizontal list of edit tools
 * taken from EditFunctionRegistry, and tapping one navigates to that function by id and logs a
 * per-tool event. It also builds a floating bottom-bar panel that slides between expanded and
 * collapsed. That panel state is stored in PreferenceConfig and restored on every initFunction
 * call. The tab reports support for undo, compare-related base display, touch and loading, but
 * returns false from confirm, redo, goBack and applyAdjustment.
 */
package com.miritix.camera.android.edit.adjust;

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
import com.sq.magic.camera.R;

/**
 * 调节Tab
 *
 */
public class AdjustTab extends BaseEditController<View, View, View> implements View.OnClickListener {

    /**
     * Set up only on the isInit call of initFunction.
     */
    RecyclerView toolRecycler;

    /**
     * Only the isInit call builds the recycler, so later calls do not add duplicate decorations or
     * adapters. Every call restores the panel position, enables compare and logs AdjustCli.
     */
    @Override public void initFunction(EditView editView, boolean isInit) {
        if (isInit){
            toolRecycler = ((RecyclerView) bottomView.findViewById(R.id.adjust_recyclerview));
            toolRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            toolRecycler.addItemDecoration(new SpacingDecoration(
                    getResources2().getDimensionPixelSize(R.dimen.edit_second_tab_margin_start),
                    getResources2().getDimensionPixelSize(R.dimen.edit_second_tab_margin_end),
                    getResources2().getDimensionPixelSize(R.dimen.edit_second_tab_margin_center)
            ));
            toolRecycler.setAdapter(new ToolTabAdapter(getContext(), EditFunctionRegistry.getEditFunctions(), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Relies on each tool view's tag being a FunctionItem; any other tag type
                    // throws ClassCastException here.
                    EditFunctionRegistry.FunctionItem functionItem = (EditFunctionRegistry.FunctionItem)view.getTag();
                    // Navigation happens before tracking. Ids 7 to 16 each have an event name, and
                    // any other id navigates without an event.
                    navigate(functionItem.getId(), false, true);

                    if (functionItem.getId() == 7){
                        EventTracker.trackEvent(getContext(),"CropCli");

                    }else if (functionItem.getId() == 8){
                        EventTracker.trackEvent(getContext(),"RotateCli");

                    }else if (functionItem.getId() == 9){
                        EventTracker.trackEvent(getContext(),"BrightnessCli");

                    }else if (functionItem.getId() == 10){
                        EventTracker.trackEvent(getContext(),"ContrastCli");

                    }else if (functionItem.getId() == 11){
                        EventTracker.trackEvent(getContext(),"VignetteCli");

                    }else if (functionItem.getId() == 12){
                        EventTracker.trackEvent(getContext(),"BlurCli");

                    }else if (functionItem.getId() == 13){
                        EventTracker.trackEvent(getContext(),"FadeCli");

                    }else if (functionItem.getId() == 14){
                        EventTracker.trackEvent(getContext(),"TemperatureCli");

                    }else if (functionItem.getId() == 15){
                        EventTracker.trackEvent(getContext(),"SaturationCli");

                    }else if (functionItem.getId() == 16){
                        EventTracker.trackEvent(getContext(),"SharpenCli");
                    }


                }
            }));
        }

        // The panel is null until createBottomBarView has run. When collapsed, it is shifted right
        // by the animation width without animating; when expanded, it is placed at zero offset.
        if (bottomBarView != null) {
            if (!PreferenceConfig.isEditWallpaperSpand()) {
                float translationx = getContext().getResources().getDimension(R.dimen.edit_wallpaper_image_anim_width);
                bottomBarView.setTranslationX(translationx);
            } else {
                bottomBarView.setTranslationX(0);
            }
        }

        setCompareEnable(true);
        EventTracker.trackEvent(getContext(),"AdjustCli");

    }

    @Override
    public float getBottomBarHeight() {
        return getResources2().getDimension(R.dimen.edit_little_tab_list_Height);
    }

    @Override
    public float getTabHeight() {
        return getResources2().getDimension(R.dimen.edit_adjust_tab_Height);
    }

    @Override public void onFunctionShown(EditView view) {

    }

    @Override public boolean handleBack() {
        // Always consumes back by returning to the parent controller.
        returnToParent();
        return true;
    }

    @Override public boolean onActivityResult(Intent data) {
        return false;  // 不处理
    }

    @Override public void release() {

    }

    @Override public boolean goBack() {
        return false;  // 不支持
    }

    @Override public boolean applyAdjustment() {
        return false;  // 不支持
    }

    @Override public View createTopView() {
        return null;
    }

    @Override public View createBottomView() {
        View bottomView = LayoutInflater.from(getContext()).inflate(R.layout.adjust_layout, null);
        // The height uses the same dimension that getTabHeight returns, converted to whole pixels.
        bottomView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                getResources2().getDimensionPixelSize(R.dimen.edit_adjust_tab_Height)
        ));

        return bottomView;
    }

    @Override
    public View createBottomBarView() {
        // Creating the panel sets the stored state to expanded, so a fresh panel always starts
        // expanded.
        bottomBarView = LayoutInflater.from(getContext()).inflate(R.layout.edit_wallpaper_layout, null);
        bottomBarView.findViewById(R.id.rl_flow).setOnClickListener(this);
        bottomBarView.findViewById(R.id.edit_wallpaper_close).setOnClickListener(this);
        RoundRectImageView giffImageView = ((RoundRectImageView) bottomBarView.findViewById(R.id.iv_gif));
        PreferenceConfig.setEditWallpaperSpand(true);

        //设置wallpaperView位置信息
        float height = getContext().getResources().getDimension(R.dimen.edit_wallpaper_height);
        float width = getContext().getResources().getDimension(R.dimen.edit_wallpaper_width);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        // The bottom margin stacks the tab, the bottom bar and an extra gap. For example, 200 + 60
        // + 16.4 = 276.4, rounded to 276 px, so the panel sits above both bars.
        param.setMargins(0, 0, 0, Math.round(getTabHeight() + getBottomBarHeight() + getContext().getResources().getDimension(R.dimen.edit_wallpaper_bottommargin)));
        param.width = (int) width;
        param.height = (int) height;
        bottomBarView.setLayoutParams(param);

        return bottomBarView;
    }

    @Override public boolean supportsConfirm() {
        return false;
    }

    @Override public boolean supportsCrop() {
        // Logs AdjustSucc every time this is queried, then defers to the base class result.
        EventTracker.trackEvent(getContext(),"AdjustSucc");

        return super.supportsCrop();
    }

    @Override public boolean supportsUndo() {
        return true;
    }

    @Override public boolean supportsRedo() {
        return false;
    }

    @Override public boolean supportsShowBase() {
        return true;
    }

    @Override public boolean supportsTouch() {
        return true;
    }

    @Override public boolean supportsLoading() {
        return true;
    }

    /**
     * Tapping the panel expands it only when it is collapsed. Close always slides it out by the
     * same width that initFunction uses and stores the collapsed state; both animations last 300
     * ms.
     */
    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_flow:
                if (!PreferenceConfig.isEditWallpaperSpand()) {
                    bottomBarView.animate().translationX(0).setDuration(300).start();
                    PreferenceConfig.setEditWallpaperSpand(true);
                }
                break;
            case R.id.edit_wallpaper_close:
                float translationx = getContext().getResources().getDimension(R.dimen.edit_wallpaper_image_anim_width);
                bottomBarView.animate().translationX(translationx).setDuration(300).start();
                PreferenceConfig.setEditWallpaperSpand(false);
                break;
        }

    }
}
