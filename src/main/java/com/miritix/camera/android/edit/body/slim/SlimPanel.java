/*
 * Works as an edit function inside BaseEditController. initFunction wires the slider and touch
 * only once, and on every entry resets the slider to 50 and takes a fresh mutable copy of the
 * source into workBitmap, which the top ImageView shows. Each finished drag becomes one warp on a
 * background executor; onFinish comes back on the UI thread, clears the busy flag and enables
 * confirm, compare and reset. applyAdjustment hands workBitmap on, while the reset button copies
 * the source again.
 */
package com.miritix.camera.android.edit.body.slim;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.miritix.camera.android.analytics.EventTracker;
import com.miritix.camera.android.contant.AppConstants;
import com.miritix.camera.android.edit.base.BaseEditController;
import com.miritix.camera.android.edit.base.EditView;
import com.miritix.camera.android.edit.body.slim.utils.SlimParams;
import com.miritix.camera.android.edit.body.utils.FinishListener;
import com.miritix.camera.android.edit.body.utils.RenderScriptEffects;
import com.miritix.camera.android.edit.ui.NumberSeekBar;
import com.miritix.camera.android.util.AsyncTask;
import com.sq.magic.camera.R;

/**
 * Slimming: a drag on the photo pushes the pixels around where it started along the drag, within
 * the brush radius set by the slider. The bottom bar view is a reset button.
 */
public class SlimPanel extends BaseEditController<ImageView, View, View> implements View.OnTouchListener, View.OnClickListener, FinishListener {
    public NumberSeekBar seekBar;
    public Bitmap workBitmap;
    public boolean changed;
    /**
     * True from the end of a drag until onFinish; touches are refused meanwhile, so two warps
     * never run on the bitmap at once.
     */
    public boolean warping;
    private float downX;
    private float downY;

    @Override
    public ImageView createTopView() {
        ImageView imageView = new ImageView(getContext());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return imageView;
    }

    @Override
    public View createBottomView() {
        View bottomView = LayoutInflater.from(getContext()).inflate(R.layout.slim_layout, null);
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
        // The bottom margin adds the tab and bottom bar heights, so the button sits above both
        // bars at the right edge.
        layoutParams.setMargins(0, 0, (int) getContext().getResources().getDimension(R.dimen.edit_other_view_botttom_magrin), Math.round(getTabHeight() + getBottomBarHeight() + getContext().getResources().getDimension(R.dimen.edit_other_view_right_magrin)));
        // Width and height both use the default button size, so the button is square.
        layoutParams.height = layoutParams.width = (int) getContext().getResources().getDimension(R.dimen.default_button_size);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setLayoutParams(layoutParams);
        imageView.setOnClickListener(this);
        return imageView;
    }

    @Override
    public void initFunction(EditView editView, boolean firstTime) {
        if (firstTime) {
            seekBar = (NumberSeekBar) bottomView.findViewById(R.id.slim_number_seekbar);
            seekBar.setMax(100);
            topView.setOnTouchListener(this);
        }
        // Every entry starts again at 50, which makes the radius 7% of the short side.
        seekBar.setProgress(50);
        setBottomBarName(R.string.edit_slim);
        resetWork();
        EventTracker.trackEvent(getContext(), "SlimCli");
    }

    private void resetWork() {
        Bitmap source = getBitmapSource().getValue();
        // The work happens on a copy, so the source bitmap stays untouched until applyAdjustment.
        workBitmap = source == null ? null : source.copy(Bitmap.Config.ARGB_8888, true);
        topView.setImageBitmap(workBitmap);
        setChanged(false);
    }

    private void setChanged(boolean changed) {
        this.changed = changed;
        setConfirmEnable(changed);
        setCompareEnable(changed);
        bottomBarView.setEnabled(changed);
        // The reset button is dimmed to 0.6 and disabled until the first warp finishes.
        bottomBarView.setAlpha(changed ? 1f : 0.6f);
    }

    /**
     * Brush radius in photo pixels: 2% to 12% of the photo's short side.
     */
    public float getRadius() {
        // For a 3000 × 2000 photo at progress 50, the radius is 2000 × (0.02 + 0.05) = 140 px.
        int shortSide = Math.min(workBitmap.getWidth(), workBitmap.getHeight());
        return shortSide * (0.02f + seekBar.getProgress() / 1000f);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A null work bitmap also covers the time after onFunctionShown, until initFunction runs
        // again.
        if (workBitmap == null || warping) {
            return false;
        }
        // Only the start and end of the gesture are used; moves are ignored, so each drag makes
        // exactly one warp.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float[] points = { downX, downY, event.getX(), event.getY() };
            Matrix toBitmap = new Matrix();
            // The ImageView's FIT_CENTER matrix is inverted to turn view points into photo pixels.
            topView.getImageMatrix().invert(toBitmap);
            toBitmap.mapPoints(points);
            final SlimParams params = new SlimParams();
            params.centerX = points[0];
            params.centerY = points[1];
            params.offsetX = points[2] - points[0];
            params.offsetY = points[3] - points[1];
            params.radius = getRadius();
            params.strength = 1f;
            // A drag that ends where it began changes nothing, so no warp is started and the state
            // stays unchanged.
            if (params.offsetX == 0 && params.offsetY == 0) {
                return true;
            }
            warping = true;
            // target fixes the bitmap that was shown when the drag ended.
            final Bitmap target = workBitmap;
            AsyncTask.EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    RenderScriptEffects.applyWarp(getContext(), target, params);
                    // onFinish touches views, so it is posted back to the UI thread.
                    getContext().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onFinish();
                        }
                    });
                }
            });
        }
        return true;
    }

    /**
     * A warp finished on the work bitmap.
     */
    @Override
    public void onFinish() {
        warping = false;
        // The pixels changed inside the bitmap the ImageView already shows, so invalidating is
        // enough to show them.
        topView.invalidate();
        setChanged(true);
    }

    @Override
    public void onClick(View v) {
        if (v == bottomBarView) {
            resetWork();
        }
    }

    @Override
    public boolean applyAdjustment() {
        updateSrcBitmap(workBitmap);
        EventTracker.trackEvent(getContext(), "SlimUsed");
        returnToParent();
        AppConstants.isSelectMode = true;
        return false;
    }

    @Override
    public void onCompareToggled(boolean show) {
        // Compare shows the untouched source; turning it off shows the work copy again.
        topView.setImageBitmap(show ? getBitmapSource().getValue() : workBitmap);
    }

    @Override
    public void onFunctionShown(EditView editView) {
        // Until initFunction runs again, the null work bitmap makes onTouch ignore touches.
        workBitmap = null;
        topView.setImageBitmap(null);
    }

    @Override
    public boolean handleBack() {
        returnToParent();
        return true;
    }

    @Override
    public boolean goBack() {
        returnToParent();
        return false;
    }

    @Override
    public boolean onActivityResult(Intent data) {
        return false;
    }

    @Override
    public void release() {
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
    public boolean supportsConfirm() {
        return true;
    }

    @Override
    public boolean supportsCompare() {
        return true;
    }

    @Override
    public float getBottomBarHeight() {
        return getResources2().getDimension(R.dimen.edit_little_tab_list_Height);
    }

    @Override
    public float getTabHeight() {
        return getResources2().getDimension(R.dimen.edit_adjust_tab_Height);
    }
}
