/*
 * Provides a blur editing tab with three exclusive modes: off, linear tilt-shift and circular
 * selective blur, each chosen from the bottom panel. One click listener, wired on the first
 * initFunction call, checks the chosen option's icon and highlights its text, unchecks the other
 * two, and switches the matching blur on the shared AdjustGPUImageView. adjustView must arrive
 * through onAdjustViewReady before initFunction, because initFunction clicks the circle option at
 * once. onFunctionShown resets the preview to the pass-through filter with both blurs off.
 * applyAdjustment renders the source bitmap through a pass-through filter plus the active blur,
 * stores the result and returns to the parent.
 */
package com.miritix.camera.android.edit.blur;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miritix.camera.android.edit.adjust.AdjustGPUImageView;
import com.miritix.camera.android.edit.base.AdjustViewListener;
import com.miritix.camera.android.edit.base.BaseEditController;
import com.miritix.camera.android.edit.base.EditView;
import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.filter.core.GPUImageFilterGroup;
import com.miritix.camera.android.filter.core.GPUImageGaussianSelectiveBlurFilter;
import com.miritix.camera.android.filter.core.GPUImageTiltShiftFilter;
import com.miritix.camera.android.ui.CheckableImageView;
import com.sq.magic.camera.R;

public class BlurEditTab extends BaseEditController<View, View, View> implements AdjustViewListener {

    public LinearLayout offLayout;
    public TextView offText;
    public CheckableImageView offIcon;

    public LinearLayout linearLayout;
    public TextView linearText;
    public CheckableImageView linearIcon;

    public LinearLayout circleLayout;
    public TextView circleText;
    public CheckableImageView circleIcon;

    /**
     * Plain filter that is created on the first initFunction call and set again each time the tab
     * is shown, so the preview starts with no blur applied.
     */
    public GPUImageFilter passFilter;
    /**
     * Assigned only by onAdjustViewReady; every mode switch, preview render and final render goes
     * through it.
     */
    public AdjustGPUImageView adjustView;

    @Override
    public boolean handleBack() {
        // Back is routed through goBack, so it leaves the tab without rendering or storing the
        // blurred bitmap.
        return goBack();
    }

    @Override
    public boolean goBack() {
        returnToParent();
        return true;
    }

    @Override
    public boolean applyAdjustment() {
        // The group always starts with a plain filter, so with both blurs off the result is the
        // source rendered through that filter alone. Selective blur is checked first, so it wins
        // if both flags were somehow set.
        GPUImageFilterGroup allFilterWithCurrentBackground =
                new GPUImageFilterGroup();
        allFilterWithCurrentBackground.addFilter(new GPUImageFilter());
        if (adjustView.isSelectiveBlurEnable()) {
            // Adds a filter built by copyFrom from the preview's filter rather than the live
            // preview instance itself, carrying the current blur settings into the final render.
            allFilterWithCurrentBackground.addFilter(
                    GPUImageGaussianSelectiveBlurFilter
                            .copyFrom(adjustView.getSelectiveBlurFilter()));
        } else if (adjustView.isTiltShiftEnable()) {
            allFilterWithCurrentBackground.addFilter(GPUImageTiltShiftFilter
                    .copyFrom(adjustView.getTiltShiftFilter()));
        }

        // Renders the current source bitmap through the group, replaces the source with the
        // result, then closes the tab; confirm is always reported as handled.
        Bitmap clipBit = adjustView.getCurrentBitmap(bitmapSource.getValue(), allFilterWithCurrentBackground);
        updateSrcBitmap(clipBit);
        returnToParent();
        return true;
    }

    @Override
    public View createTopView() {
        // This tab has no top view; its only UI is the bottom panel.
        return null;
    }

    @Override
    public View createBottomView() {
        // The panel height uses the same edit_default_tab_Height resource that getTabHeight
        // reports, so layout and reported height agree.
        View mBottomView = LayoutInflater.from(getContext())
                .inflate(R.layout.blur_layout, null);
        mBottomView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                getResources2().getDimensionPixelSize(
                        R.dimen.edit_default_tab_Height)));
        return mBottomView;
    }

    @Override
    public View createBottomBarView() {
        // No extra bottom bar view; the bar title is set in initFunction instead.
        return null;
    }

    @Override
    public boolean onActivityResult(Intent data) {
        // Returns false because this tab starts no activity whose result it needs.
        return false;
    }

    @Override
    public void onFunctionShown(EditView view) {
        setFilter(passFilter);
        adjustView.setSelectiveBlurEnable(false);
        adjustView.setTiltShiftEnable(false);
    }

    @Override
    public void release() {

    }

    @Override
    public void initFunction(EditView view, boolean isFirst) {
        // View lookups and listener wiring run only on the first call; later calls reuse the
        // stored fields, so the first call must pass isFirst as true.
        if (isFirst) {
            offLayout = (LinearLayout) bottomView.findViewById(R.id.blur_off);
            offText = (TextView) bottomView.findViewById(R.id.blur_off_text);
            offIcon = (CheckableImageView) bottomView.findViewById(R.id.blur_off_icon);

            circleLayout = (LinearLayout) bottomView.findViewById(R.id.blur_circle);
            circleText = (TextView) bottomView.findViewById(R.id.blur_circle_text);
            circleIcon = (CheckableImageView) bottomView.findViewById(R.id.blur_circle_icon);

            linearLayout = (LinearLayout) bottomView.findViewById(R.id.blur_linear);
            linearText = (TextView) bottomView.findViewById(R.id.blur_linear_text);
            linearIcon = (CheckableImageView) bottomView.findViewById(R.id.blur_linear_icon);

            // A single listener serves all three options and tells them apart by identity against
            // the stored layouts; any other view leaves the state unchanged.
            View.OnClickListener onClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Colors are read on every click rather than cached.
                    final int highLightColor = getResources2().getColor(R.color.colorAccent);
                    final int darkColor = getResources2().getColor(R.color.edit_text_color);
                    if (v == offLayout) {
                        offIcon.setChecked(true);
                        offText.setTextColor(highLightColor);

                        circleIcon.setChecked(false);
                        circleText.setTextColor(darkColor);

                        linearIcon.setChecked(false);
                        linearText.setTextColor(darkColor);

                        adjustView.setSelectiveBlurEnable(false);
                        adjustView.setTiltShiftEnable(false);
                        adjustView.requestRender();
                    } else if (v == linearLayout) {
                        offIcon.setChecked(false);
                        offText.setTextColor(darkColor);

                        circleIcon.setChecked(false);
                        circleText.setTextColor(darkColor);

                        linearIcon.setChecked(true);
                        linearText.setTextColor(highLightColor);

                        adjustView.setSelectiveBlurEnable(false);
                        adjustView.setTiltShiftEnable(true);
                        // Entering linear mode always resets the tilt-shift blur size to 4.0,
                        // whatever it was before.
                        adjustView.setTiltShiftBlurSize(4.0f);
                        adjustView.requestRender();
                    } else if (v == circleLayout) {
                        offIcon.setChecked(false);
                        offText.setTextColor(darkColor);

                        circleIcon.setChecked(true);
                        circleText.setTextColor(highLightColor);

                        linearIcon.setChecked(false);
                        linearText.setTextColor(darkColor);

                        adjustView.setSelectiveBlurEnable(true);
                        adjustView.setTiltShiftEnable(false);
                        // Entering circle mode likewise resets the selective blur size to 4.0.
                        adjustView.setSelectiveBlurSize(4.0f);
                        adjustView.requestRender();

                    }
                }
            };
            offLayout.setOnClickListener(onClick);
            circleLayout.setOnClickListener(onClick);
            linearLayout.setOnClickListener(onClick);
            passFilter = new GPUImageFilter();
        }
        // performClick runs the listener synchronously, so each initFunction call selects circle
        // mode and needs adjustView already set.
        circleLayout.performClick();
        setCompareEnable(true);
        setBottomBarName(R.string.edit_blur);

    }

    @Override
    public float getBottomBarHeight() {
        return getResources2()
                .getDimension(R.dimen.edit_bottom_bar_height);
    }

    @Override
    public float getTabHeight() {
        return getResources2()
                .getDimension(R.dimen.edit_default_tab_Height);
    }

    @Override
    public void onAdjustViewReady(AdjustGPUImageView view) {
        adjustView = view;
    }

    @Override
    public void onCompareToggled(boolean on) {
        // Passes the toggle state straight through: on shows the unedited base image, off shows
        // the blurred preview.
        if (on) {
            setShowBaseImage(true);
        } else {
            setShowBaseImage(false);
        }
    }

    @Override
    public boolean supportsCompare() {
        return true;
    }

    @Override
    public boolean supportsConfirm() {
        return true;
    }

    @Override
    public boolean supportsRedo() {
        return true;
    }
}
