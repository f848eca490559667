/*
 * Crop tool controller: the top view is a CropImageView showing the current source bitmap, and the
 * bottom view is a row of six ratio items (free, 1:1, 9:16, 3:4, 16:9, 4:3). onFunctionShown
 * clears the image, crop rectangle, ratio and selection, and initFunction reloads the bitmap and
 * marks the free item. Tapping an item checks it through selectRatio, applies that ratio to the
 * crop view and logs an analytics event. Confirming replaces the source bitmap with the cropped
 * image and returns to the parent, while back returns without changing it.
 */
package com.miritix.camera.android.edit.crop;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miritix.camera.android.analytics.EventTracker;
import com.miritix.camera.android.edit.base.BaseEditController;
import com.miritix.camera.android.edit.base.EditView;
import com.miritix.camera.android.ui.CheckableImageView;
import com.sq.magic.camera.R;
import com.theartofdev.edmodo.cropper.CropImageView;

public class CropPanel extends BaseEditController<CropImageView, View, View> {

    /**
     * Item views, icons and labels for each ratio, looked up from the bottom view on first entry;
     * they stay null until initFunction runs with firstEnter true.
     */
    public View cropFreeView;
    public CheckableImageView cropFreeIcon;
    public CheckableImageView crop11Icon;
    public View crop169View;
    public CheckableImageView crop169Icon;
    public TextView crop169Text;
    public View crop11View;
    public TextView crop11Text;
    public View crop916View;
    public CheckableImageView crop916Icon;
    public TextView crop916Text;
    public View crop34View;
    public CheckableImageView crop34Icon;
    public TextView crop34Text;
    public TextView crop43Text;
    public CheckableImageView crop43Icon;
    public View crop43View;
    public TextView cropFreeText;
    /**
     * Label and icon of the currently checked item, kept so selectRatio can uncheck it later; both
     * are null when nothing is selected.
     */
    public TextView selectedText;
    public CheckableImageView selectedIcon;

    @Override
    public void initFunction(EditView hostView, boolean firstEnter) {
        // The image is set again on every entry because onFunctionShown clears it.
        topView.setImageBitmap(bitmapSource.getValue());
        // Lookups and the listener are set only on first entry; later entries reuse the fields
        // filled here.
        if (firstEnter) {
            cropFreeView = bottomView.findViewById(R.id.crop_free);
            cropFreeIcon = (CheckableImageView) bottomView.findViewById(R.id.crop_free_icon);
            cropFreeText = (TextView) bottomView.findViewById(R.id.crop_free_text);
            crop11View = bottomView.findViewById(R.id.crop_1_1);
            crop11Icon = (CheckableImageView) bottomView.findViewById(R.id.crop_1_1_icon);
            crop11Text = (TextView) bottomView.findViewById(R.id.crop_1_1_text);
            crop916View = bottomView.findViewById(R.id.crop_9_16);
            crop916Icon = (CheckableImageView) bottomView.findViewById(R.id.crop_9_16_icon);
            crop916Text = (TextView) bottomView.findViewById(R.id.crop_9_16_text);
            crop34View = bottomView.findViewById(R.id.crop_3_4);
            crop34Icon = (CheckableImageView) bottomView.findViewById(R.id.crop_3_4_icon);
            crop34Text = (TextView) bottomView.findViewById(R.id.crop_3_4_text);
            crop169View = bottomView.findViewById(R.id.crop_16_9);
            crop169Icon = (CheckableImageView) bottomView.findViewById(R.id.crop_16_9_icon);
            crop169Text = (TextView) bottomView.findViewById(R.id.crop_16_9_text);
            crop43View = bottomView.findViewById(R.id.crop_4_3);
            crop43Icon = (CheckableImageView) bottomView.findViewById(R.id.crop_4_3_icon);
            crop43Text = (TextView) bottomView.findViewById(R.id.crop_4_3_text);

            // One listener serves all six items and tells them apart by view identity; a click
            // from any other view does nothing.
            View.OnClickListener clickListener = mainView -> {
                if (mainView == cropFreeView) {
                    selectRatio(cropFreeIcon, cropFreeText);
                    // Free crop removes the fixed ratio instead of setting one, so the crop
                    // rectangle can take any proportions.
                    topView.clearAspectRatio();
                    EventTracker.trackEvent(getContext(), "CropFreeUsed");
                } else if (mainView == crop11View) {
                    selectRatio(crop11Icon, crop11Text);
                    topView.setAspectRatio(1, 1);
                    EventTracker.trackEvent(getContext(), "Crop1:1Used");
                } else if (mainView == crop916View) {
                    selectRatio(crop916Icon, crop916Text);
                    // Ratios are passed as width then height, so 9:16 gives a portrait frame and
                    // 16:9 a landscape one.
                    topView.setAspectRatio(9, 16);
                    EventTracker.trackEvent(getContext(), "Crop9:16Used");
                } else if (mainView == crop34View) {
                    selectRatio(crop34Icon, crop34Text);
                    topView.setAspectRatio(3, 4);
                    EventTracker.trackEvent(getContext(), "Crop3:4Used");
                } else if (mainView == crop169View) {
                    selectRatio(crop169Icon, crop169Text);
                    topView.setAspectRatio(16, 9);
                    EventTracker.trackEvent(getContext(), "Crop16:9Used");
                } else if (mainView == crop43View) {
                    selectRatio(crop43Icon, crop43Text);
                    topView.setAspectRatio(4, 3);
                    EventTracker.trackEvent(getContext(), "Crop4:3Used");
                }
            };
            cropFreeView.setOnClickListener(clickListener);
            crop11View.setOnClickListener(clickListener);
            crop916View.setOnClickListener(clickListener);
            crop34View.setOnClickListener(clickListener);
            crop169View.setOnClickListener(clickListener);
            crop43View.setOnClickListener(clickListener);
        }
        // Confirm is allowed straight away, before any ratio has been tapped.
        setConfirmEnable(true);
        // Every entry starts with the free item marked, matching the ratio cleared in
        // onFunctionShown.
        selectRatio(cropFreeIcon, cropFreeText);
        setBottomBarName(R.string.edit_crop);
    }

    @Override
    public float getBottomBarHeight() {
        // Returned in pixels, read from a dimension resource.
        return getResources2().getDimension(R.dimen.edit_bottom_bar_height);
    }

    @Override
    public float getTabHeight() {
        return getResources2().getDimension(R.dimen.edit_default_tab_Height);
    }

    @Override
    public boolean handleBack() {
        // Back behaves like cancel and leaves the source bitmap untouched.
        return goBack();
    }

    @Override
    public boolean goBack() {
        returnToParent();
        return true;
    }

    @Override
    public boolean applyAdjustment() {
        // The cropped image of the current rectangle becomes the new source before control returns
        // to the parent.
        updateSrcBitmap(topView.getCroppedImage());
        returnToParent();
        return true;
    }

    @Override
    public View createBottomView() {
        // Inflated without a parent, so layout params are set here; the height uses the same
        // dimension as getTabHeight.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.crop_layout, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getResources2().getDimensionPixelSize(R.dimen.edit_default_tab_Height)));
        return view;
    }

    /**
     * Checks the given ratio item and unchecks the previously selected one; null clears the selection.
     */
    public final void selectRatio(CheckableImageView icon, TextView text) {
        // Icon and text go together: pass both or neither, because a non-null icon with a null
        // text would fail at setTextColor.
        if (icon != null) {
            icon.setChecked(true);
            text.setTextColor(getResources2().getColor(R.color.colorAccent));
        }
        CheckableImageView previousIcon = selectedIcon;
        // Unchecking happens only when the selection changes; tapping 1:1 twice re-checks it and
        // leaves selectedIcon as it was.
        if (previousIcon != icon) {
            if (previousIcon != null) {
                previousIcon.setChecked(false);
                selectedText.setTextColor(getResources2().getColor(R.color.edit_text_color));
            }
            selectedIcon = icon;
            selectedText = text;
        }
    }

    @Override
    public CropImageView createTopView() {
        CropImageView view = new CropImageView(getContext());
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    @Override
    public void onFunctionShown(EditView hostView) {
        topView.clearImage();
        topView.resetCropRect();
        topView.clearAspectRatio();
        // Passing null unchecks the previous item and leaves no item selected.
        selectRatio(null, null);
    }

    @Override
    public boolean onActivityResult(Intent intent) {
        // This panel handles no activity results, so it always reports them as not consumed.
        return false;
    }

    @Override
    public void release() {
    }

    @Override
    public View createBottomBarView() {
        // No separate bottom bar view is supplied.
        return null;
    }

    /** Shows the cancel / confirm bar. */
    @Override
    public boolean supportsCompare() {
        return true;
    }
}
