/*
 * Runs an edit panel: a TallerView on top renders the image and its adjustment, a NumberSeekBar in
 * the bottom view drives it, and an image button in the bottom bar resets it. initFunction must
 * first run with firstTime true to find and wire the seek bar. Each later call sets the slider to
 * 50 and loads the current source bitmap into the view. User drags go to the view, which may
 * correct the value, while progress changes reported by the view are copied back to the seek bar.
 * Confirm writes the view's bitmap back as the source and returns to the parent; back returns
 * without writing it.
 */
package com.miritix.camera.android.edit.body.taller;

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
import com.miritix.camera.android.edit.body.taller.view.TallerView;
import com.miritix.camera.android.edit.ui.NumberSeekBar;
import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.sq.magic.camera.R;

public class TallerPanel extends BaseEditController<TallerView,View,View> implements SeekBar.OnSeekBarChangeListener,View.OnClickListener{
    /**
     * Assigned only on the first initFunction call; it stays null until then.
     */
    public NumberSeekBar seekBar;

    @Override
    public void initFunction(EditView editView, boolean firstTime) {
        // Views and listeners are wired only when firstTime is true. Later calls reuse the seekBar found
        // then, so the first call must pass true or the next line fails on null.
        if (firstTime) {
            seekBar = (NumberSeekBar) bottomView.findViewById(R.id.taller_number_seekbar);
            seekBar.setOnSeekbarChangeListener(this);
            topView.setProgressListener(new TallerView.ProgressListener() {
                @Override
                public void onProgressChanged(int progress) {
                    seekBar.setProgress(progress);
                }
            });
        }
        // 50 is the same value the reset button restores after topView.reset().
        seekBar.setProgress(50);
        setBottomBarName(R.string.edit_taller);
        Bitmap oriBitmap = getBitmapSource().getValue();
        topView.setImageBitmap(oriBitmap, true);
        EventTracker.trackEvent(getContext(),"TallerCli");

    }

    /**
     * Clears the view's adjustment before calling its ondestroy; onFunctionShown runs this each
     * time the panel is shown.
     */
    public final void releaseFilter() {
        this.topView.reset();
        this.topView.ondestroy();
    }
    @Override
    public boolean supportsTouch() {
        return false;
    }

    @Override
    public boolean supportsShowBase() {
        return false;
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
    public TallerView createTopView() {
        return new TallerView(getContext());
    }

    @Override
    public View createBottomView() {
        View bottomView = LayoutInflater.from(getContext()).inflate(R.layout.taller_seekbar,null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        bottomView.setLayoutParams(params);
        return bottomView;

    }
    @Override
    public View createBottomBarView() {
        // -2 is WRAP_CONTENT, but width and height are overwritten below with a square button
        // size.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-2, -2);
        ImageView resetButton = new ImageView(getContext());
        resetButton.setImageResource(R.mipmap.taller_reset);
        // 12 and 11 are RelativeLayout.ALIGN_PARENT_BOTTOM and ALIGN_PARENT_RIGHT, and -1 is
        // RelativeLayout.TRUE, so the button sits in the bottom-right corner.
        layoutParams.addRule(12, -1);
        layoutParams.addRule(11, -1);
        // The bottom margin adds the tab and bottom bar heights, which places the button above
        // both bars.
        layoutParams.setMargins(0, 0, (int) getContext().getResources().getDimension(R.dimen.edit_other_view_botttom_magrin), Math.round(getTabHeight() + getBottomBarHeight() + getContext().getResources().getDimension(R.dimen.edit_other_view_right_magrin)));
        layoutParams.height = layoutParams.width = (int) getContext().getResources().getDimension(R.dimen.default_button_size);
        resetButton.setScaleType(ImageView.ScaleType.CENTER);
        resetButton.setLayoutParams(layoutParams);
        resetButton.setOnClickListener(this);
        return resetButton;
    }

    @Override
    public void onFunctionShown(EditView editView) {
        releaseFilter();
    }
    @Override
    public boolean applyAdjustment() {
        // The bitmap is taken before returnToParent, while the view still holds the adjustment.
        Bitmap adjustedBitmap = this.topView.getCurBitmap(true);
        updateSrcBitmap(adjustedBitmap);
        EventTracker.trackEventLabel(getContext(),"TallerUsed",seekBar.getProgress()+"");
        returnToParent();
        AppConstants.isSelectMode = true;
        return false;
    }

    @Override
    public boolean handleBack() {
        returnToParent();
        return true;
    }
    @Override
    public void release() {

    }

    @Override
    public boolean supportsConfirm() {
        return true;
    }

    @Override
    public boolean supportsCompare() {
        return true;
    }

    /**
     * Holding compare shows the unedited bitmap, and releasing it shows the adjusted result again.
     */
    @Override
    public void onCompareToggled(boolean pressed) {
        if (pressed) {
            this.topView.showOriginalBitmap();
        } else {
            this.topView.showEffect();
        }
    }

    @Override
    public boolean onActivityResult(Intent intent) {
        return false;
    }

    @Override
    public float getBottomBarHeight() {
        return getResources2().getDimension(R.dimen.edit_little_tab_list_Height);
    }

    public final void setResetButtonEnabled(boolean isEnable) {
        bottomBarView.setEnabled(isEnable);
        // A disabled reset button is dimmed to 60% opacity, not hidden.
        bottomBarView.setAlpha(isEnable ? 1.0F : 0.6F);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
        // Only user drags are handled, so setProgress calls from the view listener, initFunction
        // or reset do not feed back into the view and loop.
        if(b) {
            // The view may adjust the requested progress
            int reallyProgress = topView.setProgress(progress);
            // If the view corrects the value, for example a request of 80 comes back as 75, the
            // view is set again to 75.
            if(reallyProgress != progress){
                topView.setProgress(reallyProgress);
            }
            // Confirm, compare and reset all follow isChanged, so they are enabled only while the
            // image differs from its start.
            setConfirmEnable(topView.isChanged());
            setCompareEnable(topView.isChanged());
            setResetButtonEnabled(topView.isChanged());
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onClick(View v) {
        // bottomBarView is the reset button built in createBottomBarView, so only that button
        // triggers a reset here.
        if (v == bottomBarView) {
            topView.reset();
            seekBar.setProgress(50);
            // Confirm and reset are disabled directly because setProgress(50) is not user input,
            // so onProgressChanged skips its update.
            setConfirmEnable(false);
            setResetButtonEnabled(false);
        }
    }

    @Override
    public float getTabHeight() {
        return getResources2().getDimension(R.dimen.edit_adjust_tab_Height);
    }

    @Override
    public boolean goBack(){
        returnToParent();
        return false;
    }

    @Override
    public void setFilter(GPUImageFilter filter) {
        super.setFilter(filter);
    }
}
