/*
 * Drives the single-value photo adjustments listed above, all behind one seek bar. On first use,
 * initFunction wires the seek bar listener and builds one GPU filter for the id returned by
 * getFunctionLevel. On every activation it installs that filter, resets the bar and sets the
 * label. Moving the bar maps its 0..100 progress through mapProgress into the filter's range and
 * asks the host to render. onCompareToggled swaps between a plain GPUImageFilter and the live
 * filter, and applyAdjustment rebuilds an equivalent filter from the bar's progress, renders it
 * onto the source bitmap and returns to the parent function.
 */
package com.miritix.camera.android.edit.adjust;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.miritix.camera.android.edit.base.BaseEditController;
import com.miritix.camera.android.edit.base.EditView;
import com.miritix.camera.android.edit.ui.NumberSeekBar;
import com.miritix.camera.android.filter.core.GPUImageBaseAdjustFilter;
import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.filter.core.GPUImageLookupFilter;
import com.miritix.camera.android.filter.core.GPUImageSharpenFilter;
import com.miritix.camera.android.filter.core.GPUImageTemperatureAndToneCurveFilter;
import com.miritix.camera.android.filter.core.GPUImageVignetteFilter;
import com.sq.magic.camera.R;

/**
 * Function ids as registered in EditFunctionRegistry: 9 brightness, 10 contrast, 11 vignette,
 * 13 fade, 14 temperature, 15 saturation, 16 sharpen.
 */
public class AdjustFunctionController extends BaseEditController<View,View,View>{

    /**
     * Plain filter shown before any adjustment, while comparing and after leaving. It is created
     * only when initFunction runs with needInit true.
     */
    public GPUImageFilter defaultFilter;
    /**
     * initFunction creates only the filter for the current id and leaves the others null. Ids 9,
     * 10 and 15 all use baseAdjustFilter, each changing a single property of it.
     */
    public GPUImageTemperatureAndToneCurveFilter temperatureFilter;
    public GPUImageLookupFilter lookupFilter;
    public GPUImageVignetteFilter vignetteFilter;
    public GPUImageBaseAdjustFilter baseAdjustFilter;
    public GPUImageSharpenFilter sharpenFilter;
    /**
     * Assigned only in the needInit branch, yet the second half of initFunction and
     * createAdjustFilter both read it. initFunction must therefore have run once with needInit
     * true before either is used.
     */
    public NumberSeekBar seekBar;

    @Override
    public void initFunction(EditView host, boolean needInit) {

        if(needInit){

            // Reads the bottomView field directly, so the bottom view must already exist
            // (getBottomView creates it) before the first initFunction.
            final NumberSeekBar numberSeekBar = (NumberSeekBar) bottomView.findViewById(R.id.number_seekbar);
            seekBar = numberSeekBar;
            // Progress runs 0..100, the input range mapProgress assumes.
            numberSeekBar.setMax(100);
            numberSeekBar.setOnSeekbarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Each id maps progress into its own range, and these ranges must match those
                    // in createAdjustFilter or the saved image will differ from the preview.
                    // Example: brightness at progress 75 gives (0.5 - -0.5)*75/100 - 0.5 = 0.25.
                    if(getFunctionLevel() == 9){
                        baseAdjustFilter.setBrightness(mapProgress(numberSeekBar.getProgress(), -0.5f, 0.5f));
                        requestRender();
                    }else if(getFunctionLevel() == 10){
                        baseAdjustFilter.setContrast(mapProgress(numberSeekBar.getProgress(), 0.4f, 1.6f));
                        requestRender();
                    }else if(getFunctionLevel() == 11){
                        // This range runs backwards: progress 0 gives a start of 0.7 and progress
                        // 100 gives 0, so raising the bar lowers the start value.
                        vignetteFilter.setVignetteStart(mapProgress(numberSeekBar.getProgress(), 0.7f, 0f));
                        requestRender();
                    }else if(getFunctionLevel() == 13){
                        lookupFilter.setIntensity(mapProgress(numberSeekBar.getProgress(), 0f, 1f));
                        requestRender();
                    }else if(getFunctionLevel() == 14){
                        // Progress 50, the default set below, gives 4000 + 2000*50/100 = 5000.
                        temperatureFilter.setTemperature(mapProgress(numberSeekBar.getProgress(), 4000, 6000));
                        requestRender();
                    }else if(getFunctionLevel() == 15){
                        baseAdjustFilter.setSaturation(mapProgress(numberSeekBar.getProgress(), 0f, 2f));
                        requestRender();
                    }else if(getFunctionLevel() == 16){
                        sharpenFilter.setSharpness(mapProgress(numberSeekBar.getProgress(), 0f, 1.5f));
                        requestRender();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            defaultFilter = new GPUImageFilter();

            final int itemId = getFunctionLevel();

            // Brightness, contrast and saturation are built with the same arguments. They differ
            // only in which setter the listener later calls.
            if (itemId == 9) {
                baseAdjustFilter = new GPUImageBaseAdjustFilter(1.0f, 0f, 1.0f);
            } else if (itemId == 10) {
                baseAdjustFilter = new GPUImageBaseAdjustFilter(1.0f, 0f, 1.0f);
            } else if (itemId == 11) {
                PointF centerPoint=new PointF();
                centerPoint.x=0.5f;
                centerPoint.y=0.5f;
                // Centre at (0.5, 0.5), colour all zeros, start 0.7 and end 1.0. A start of 0.7
                // equals mapProgress(0, 0.7, 0), which matches the initial progress of 0 set
                // below.
                vignetteFilter = new GPUImageVignetteFilter(centerPoint, new float[]{0.0f, 0.0f, 0.0f}, 0.7f, 1.0f);
            } else if (itemId == 13) {
                lookupFilter = new GPUImageLookupFilter();
                final Resources res = getResources2();
                lookupFilter.setBitmap(BitmapFactory.decodeResource(res, R.raw.filter_fade));
                // Intensity starts at 0, the value mapProgress(0, 0, 1) gives for the initial
                // progress set below.
                lookupFilter.setIntensity(0f);
            } else if (itemId == 14) {
                temperatureFilter = new GPUImageTemperatureAndToneCurveFilter();
            } else if (itemId == 15) {
                baseAdjustFilter = new GPUImageBaseAdjustFilter(1.0f, 0f, 1.0f);
           } else if (itemId == 16) {
                sharpenFilter = new GPUImageSharpenFilter(0f);
            }
        }


        // Runs on every activation, including re-activations with needInit false. Each entry
        // therefore resets the bar to its default and reinstalls this id's filter, which keeps
        // whatever settings the bar last gave it.
        final int itemId = getFunctionLevel();
        // If the id matches no branch, the brightness label is used.
        int labelId = R.string.edit_brightness;

        if (itemId == 9) {
            setFilter(baseAdjustFilter);
            // Centred effects start at progress 50, the middle of their range. mapProgress(50,
            // -0.5, 0.5) = 0 for brightness, 1.0 for contrast (0.4..1.6) and 1.0 for saturation
            // (0..2).
            seekBar.setProgress(50);
            labelId = R.string.edit_brightness;
            seekBar.setMinValue(-50);
        } else if (itemId == 10) {
            setFilter(baseAdjustFilter);
            seekBar.setProgress(50);
            labelId = R.string.edit_constrast;
            seekBar.setMinValue(-50);
        } else if (itemId == 11) {
            setFilter(vignetteFilter);
            labelId = R.string.edit_vignette;
            // One-sided effects start at progress 0, which maps to the same value the filter was
            // built with.
            seekBar.setProgress(0);
        } else if (itemId == 13) {
            setFilter(lookupFilter);
            labelId = R.string.edit_fade;
            seekBar.setProgress(0);
        } else if (itemId == 14) {
            setFilter(temperatureFilter);
            labelId = R.string.edit_temperature;
            seekBar.setProgress(50);
            seekBar.setMinValue(-50);
        } else if (itemId == 15) {
            setFilter(baseAdjustFilter);
            labelId = R.string.edit_saturation;
            seekBar.setProgress(50);
            seekBar.setMinValue(-50);
        } else if (itemId == 16) {
            setFilter(sharpenFilter);
            labelId = R.string.edit_sharpen;
            seekBar.setProgress(0);
        }

        setBottomBarName(labelId);
        setConfirmEnable(true);
        setCompareEnable(true);
    }

    // Maps a 0..100 progress linearly onto [start, end].
    public final float mapProgress(int progress, float start, float end) {

        // The arithmetic is in float because end - start is float, so nothing is truncated:
        // progress 30 over 0..1.5 gives 1.5*30/100 = 0.45. Progress outside 0..100 extrapolates
        // beyond the range.
        return  (end-start)*progress/100+start;

    }

    @Override
    public void onFunctionShown(EditView host) {
        // deactivate in the base class calls this, so leaving the function puts the plain filter
        // back on the preview.
        setFilter(defaultFilter);
    }

    @Override
    public void onCompareToggled(boolean compare) {

        // While comparing, the preview shows the plain filter. Releasing compare reinstalls the
        // live filter, which still holds the last bar position.
        if(compare){
            setFilter(defaultFilter);
        }else{
            final int itemId = getFunctionLevel();

            if (itemId == 9) {
                setFilter(baseAdjustFilter);
            } else if (itemId == 10) {
                setFilter(baseAdjustFilter);
            } else if (itemId == 11) {
                setFilter(vignetteFilter);
            } else if (itemId == 13) {
                setFilter(lookupFilter);
            } else if (itemId == 14) {
                setFilter(temperatureFilter);
            } else if (itemId == 15) {
                setFilter(baseAdjustFilter);
            } else if (itemId == 16) {
                setFilter(sharpenFilter);
            }
        }
    }

    @Override
    public View createBottomBarView() {
        return null;
    }

    @Override
    public View createBottomView() {
        // Inflated without a parent, so the layout root brings no layout params. They are set here
        // to full width and the default tab height.
        final View v = LayoutInflater.from(getContext()).inflate(R.layout.adjust_function_layout, null);
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getResources2().getDimensionPixelSize(R.dimen.edit_default_tab_Height)));
        return v;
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
    public View createTopView() {
        return null;
    }

    @Override
    public float getTabHeight() {
        return getResources2().getDimension(R.dimen.edit_default_tab_Height);
    }

    @Override
    public float getBottomBarHeight() {
        return getResources2().getDimension(R.dimen.edit_bottom_bar_height);
    }

    @Override
    public boolean onActivityResult(Intent data) {
        return false;
    }

    @Override
    public void release() {

    }

    @Override
    public boolean handleBack() {
        // Back leaves without writing anything to the source bitmap, so changes made with the bar
        // are dropped.
        return goBack();
    }

    @Override
    public boolean goBack() {
        // returnToParent deactivates this controller and navigates to the parent id held in
        // functionId.
        returnToParent();
        return true;
    }

    @Override
    public boolean applyAdjustment() {
       // Renders a newly built filter, not the preview one, over the current value of
       // bitmapSource. It then replaces the source with the result before leaving.
       updateSrcBitmap(getExternalBitmapWithFilterApplied(bitmapSource.getValue(), createAdjustFilter()));
        returnToParent();
        return true;
    }
    @Override
    public boolean supportsRedo() {
        return true;
    }

    /**
     * Rebuilds the filter for the current id from the bar's progress, using the same constructor
     * arguments and mapping as the preview. Example: temperature at progress 25 gives 4000 +
     * 2000*25/100 = 4500. Any other id yields a plain GPUImageFilter.
     */
    public final GPUImageFilter createAdjustFilter() {
        final int itemId = getFunctionLevel();
        if (itemId == 9) {
            final GPUImageBaseAdjustFilter brightnessFilter = new GPUImageBaseAdjustFilter(1.0f, 0f, 1.0f);
            brightnessFilter.setBrightness(mapProgress(seekBar.getProgress(), -0.5f, 0.5f));
            return brightnessFilter;
        } else if (itemId == 10) {
            final GPUImageBaseAdjustFilter contrastFilter = new GPUImageBaseAdjustFilter(1.0f, 0f, 1.0f);
            contrastFilter.setContrast(mapProgress(seekBar.getProgress(), 0.4f, 1.6f));
            return contrastFilter;
        } else if (itemId == 11) {
            PointF centerPoint=new PointF();
            centerPoint.x=0.5f;
            centerPoint.y=0.5f;
            final GPUImageVignetteFilter filter = new GPUImageVignetteFilter(centerPoint, new float[]{0.0f, 0.0f, 0.0f}, 0.7f, 1.0f);
            filter.setVignetteStart(mapProgress(seekBar.getProgress(), 0.7f, 0f));
            return filter;
        } else if (itemId == 13) {
            GPUImageLookupFilter filter = new GPUImageLookupFilter();
            final Resources res = getResources2();
            // Decodes the fade lookup bitmap again instead of reusing the one held by
            // lookupFilter.
            filter.setBitmap(BitmapFactory.decodeResource(res, R.raw.filter_fade));
            filter.setIntensity(mapProgress(seekBar.getProgress(), 0f, 1f));
            return filter;
        } else if (itemId == 14) {
            GPUImageTemperatureAndToneCurveFilter filter = new GPUImageTemperatureAndToneCurveFilter();
            filter.setTemperature(mapProgress(seekBar.getProgress(), 4000, 6000));
            return filter;
        } else if (itemId == 15) {
            final GPUImageBaseAdjustFilter saturationFilter = new GPUImageBaseAdjustFilter(1.0f, 0f, 1.0f);
            saturationFilter.setSaturation(mapProgress(seekBar.getProgress(), 0f, 2f));
            return saturationFilter;
        } else if (itemId == 16) {
            final GPUImageSharpenFilter filter = new GPUImageSharpenFilter(0f);
            filter.setSharpness(mapProgress(seekBar.getProgress(),0f,1.5f));
            return filter;
        }
        return new GPUImageFilter();
    }

}
