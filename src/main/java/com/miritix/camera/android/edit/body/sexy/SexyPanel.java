/*
 * Edit panel that connects a numbered seek bar, a reset button and a help dialog to a SexyView top
 * view. initFunction loads a mutable ARGB_8888 copy of the source bitmap into the view, hooks up
 * the seek bar and disables compare, confirm and reset. Progress values go straight to the view;
 * dragging hides its circles, and releasing shows them again and calls doBreast. The view reports
 * back through a ToggleListener, which switches those three actions and zeroes the seek bar when
 * circles become visible. Confirming writes the view's bitmap back as the new source, logs the
 * final progress and returns to the parent.
 */
package com.miritix.camera.android.edit.body.sexy;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.miritix.camera.android.analytics.EventTracker;
import com.miritix.camera.android.contant.AppConstants;
import com.miritix.camera.android.edit.base.BaseEditController;
import com.miritix.camera.android.edit.base.EditView;
import com.miritix.camera.android.edit.body.sexy.view.SexyView;
import com.miritix.camera.android.edit.body.utils.ToggleListener;
import com.miritix.camera.android.edit.ui.NumberSeekBar;
import com.miritix.camera.android.edit.util.GuideDialog;
import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.sq.magic.camera.R;

/**
 * 功能描述：丰胸
 * <p/>
 */
public class SexyPanel extends BaseEditController<SexyView, View, View> implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    /**
     * seekBar and helpImage are looked up only on the first initFunction call (fromInit), so they
     * stay null before that.
     */
    public NumberSeekBar seekBar;
    public ImageView helpImage;
    public GuideDialog guideDialog;

    public ToggleListener statusListener = new ToggleListener() {
        @Override
        public void onEnabledChanged(boolean canDraw) {
            // The three actions are the inverse of canDraw: when the view reports it can draw,
            // compare, confirm and reset are all disabled.
            setCompareEnable(!canDraw);
            setConfirmEnable(!canDraw);
            setResetEnabled(!canDraw);
        }

        @Override
        public void onVisibleChanged(boolean visible) {
            if (visible) {
                seekBar.setProgress(0);
            }
        }
    };

    public final void setResetEnabled(boolean enable) {
        // bottomBarView is the reset button from createBottomBarView; when disabled it is dimmed
        // to 60% opacity.
        bottomBarView.setEnabled(enable);
        bottomBarView.setAlpha(enable ? 1f : 0.6f);
    }

    /**
     * Called at init and after a reset, when there is no edit yet to compare, confirm or undo.
     */
    public final void disableEditActions() {
        setResetEnabled(false);
        setConfirmEnable(false);
        setCompareEnable(false);
    }

    @Override
    public float getBottomBarHeight() {
        return getResources2().getDimension(R.dimen.edit_bottom_bar_height);
    }

    @Override
    public float getTabHeight() {
        return getResources2().getDimension(R.dimen.edit_default_tab_Height);
    }

    /**
     * Capability flags read by the base controller: compare and confirm are on, while undo, redo,
     * show-base and touch are off.
     */
    @Override
    public boolean supportsCompare() {
        return true;
    }

    @Override
    public boolean supportsUndo() {
        return false;
    }

    @Override
    public boolean supportsRedo() {
        return false;
    }

    @Override
    public boolean supportsShowBase() {
        return false;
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
    public boolean handleBack() {
        returnToParent();
        return true;
    }

    @Override
    public void onClick(View v) {
        // Only the reset button is handled here. It clears the view's edits, zeroes the bar and
        // disables the actions until the view reports a new change.
        if (v == bottomBarView) {
            topView.reset();
            seekBar.setProgress(0);
            disableEditActions();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The raw seek bar value is passed on unscaled.
        topView.setProgress(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Circles are hidden for the whole drag. onStopTrackingTouch shows them again and then
        // applies the effect with doBreast.
        topView.setCircleVisiable(false);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        topView.setCircleVisiable(true);
        topView.doBreast();
    }

    @Override
    public boolean goBack() {
        returnToParent();
        return false;
    }

    @Override
    public boolean applyAdjustment() {
        // The edited bitmap is committed before leaving the panel, and the event label records the
        // slider value at confirm time.
        updateSrcBitmap(topView.getSrcBitmap());
        EventTracker.trackEventLabel(getContext(), "SexyUsed",
                seekBar.getProgress() + "");
        returnToParent();
        AppConstants.isSelectMode = true;
        return false;
    }

    @Override
    public void release() {

    }

    @Override
    public boolean onActivityResult(Intent data) {
        return false;
    }

    @Override
    public View createBottomView() {
        // Inflating with a null parent drops the layout's root params, so width and height are set
        // explicitly here.
        View bottomView = LayoutInflater.from(getContext()).inflate(R.layout.sexy_seekbar, null);
        bottomView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return bottomView;
    }

    @Override
    public View createBottomBarView() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ImageView imageView = new ImageView(getContext());
        imageView.setImageResource(R.mipmap.taller_reset);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        // The bottom margin is the sum of the tab height, the bottom bar height and a dimension
        // resource, which lifts the button above both bars.
        layoutParams.setMargins(0, 0, (int) getContext().getResources().getDimension(R.dimen.edit_other_view_botttom_magrin), Math.round(getTabHeight() + getBottomBarHeight() + getContext().getResources().getDimension(R.dimen.edit_other_view_right_magrin)));
        // Width and height are set equal, giving a square button of the default size.
        layoutParams.height = layoutParams.width = (int) getContext().getResources().getDimension(R.dimen.default_button_size);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setLayoutParams(layoutParams);
        imageView.setOnClickListener(this);
        return imageView;
    }

    @Override
    public void initFunction(EditView editView, boolean fromInit) {
        // True only the first time. Later calls skip the view lookups and listener wiring and only
        // reset the state and reload the bitmap.
        if (fromInit) {
            seekBar = (NumberSeekBar) bottomView.findViewById(R.id.number_seekbar);
            helpImage = (ImageView) bottomView.findViewById(R.id.help);
            seekBar.setOnSeekbarChangeListener(this);
            seekBar.setProgress(0);
            topView.setStatusListener(statusListener);
            helpImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is created lazily on the first tap and reused afterwards.
                    if (null == guideDialog) {
                        guideDialog = new GuideDialog(getContext());
                        guideDialog.setContent(R.raw.sexy, getContext().getString(R.string.sexy_guide_title)
                                , getContext().getString(R.string.sexy_guide_content)
                                , getContext().getString(R.string.slim_guide_botton));
                    }
                    guideDialog.show();
                }
            });
        }
        disableEditActions();
        setBottomBarName(R.string.edit_sexy);
        topView.setNeedDrawBeans(true);
        // The view keeps the unmodified source for comparison and edits a mutable copy, so the
        // source bitmap's pixels are left untouched.
        topView.setOriginalBitmap(getBitmapSource().getValue());
        topView.setImageBitmap(getBitmapSource().getValue().copy(Bitmap.Config.ARGB_8888, true), true);
        EventTracker.trackEvent(getContext(), "SexyCli");
    }

    @Override
    public void setFilter(GPUImageFilter filter) {
        super.setFilter(filter);
    }

    @Override
    public void onFunctionShown(EditView editView) {
        // Each time the panel is shown, the bar returns to zero and the view's destory is called.
        resetState();
    }

    public final void resetState() {
        seekBar.setProgress(0);
        topView.destory();
    }

    @Override
    public void onCompareToggled(boolean show) {
        // While comparing, the original is shown and the bar is disabled so the progress cannot
        // change behind the comparison.
        if (show) {
            topView.showOriginalBitmap();
        } else {
            topView.showEffect();
        }
        seekBar.setEnabled(!show);
    }

    @Override
    public SexyView createTopView() {
        // The view fills its parent in both directions.
        SexyView sexyView = new SexyView(getContext());
        sexyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return sexyView;
    }
}
