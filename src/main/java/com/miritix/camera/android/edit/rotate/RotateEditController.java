/*
 * Shows the photo full-size in an image view above a bar of four buttons. Each press builds a
 * one-step Matrix and re-renders the last turned copy, or the photo if there is none, through it,
 * so presses add up. initFunction wires the buttons on first init and resets the copy, and compare
 * swaps the view between photo and copy. Confirm hands the copy to updateSrcBitmap only if one
 * exists, and both confirm and back then call returnToParent; onFunctionShown clears the copy and
 * the view.
 */
package com.miritix.camera.android.edit.rotate;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.miritix.camera.android.edit.base.BaseEditController;
import com.miritix.camera.android.edit.base.EditView;
import com.sq.magic.camera.R;

/**
 * Rotate (id 8): turns the photo by 90 degrees either way and flips it horizontally or vertically.
 * The preview shows the turned copy; confirm makes it the photo, cancel drops it.
 */
public class RotateEditController extends BaseEditController<ImageView, View, View> implements View.OnClickListener {

    /** The turned copy shown while the function is open; null when nothing was turned. */
    public Bitmap rotatedBitmap;

    @Override
    public ImageView createTopView() {
        ImageView view = new ImageView(getContext());
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    @Override
    public View createBottomView() {
        // Inflated with a null parent, so any layout params on the XML root are not applied;
        // explicit params are set on the next line.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.rotate_layout, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getResources2().getDimensionPixelSize(R.dimen.edit_default_tab_Height)));
        return view;
    }

    @Override
    public View createBottomBarView() {
        return null;
    }

    @Override
    public void initFunction(EditView host, boolean needInit) {
        // Listeners are attached only when needInit is true, but the copy and the shown image are
        // reset on every call.
        if (needInit) {
            bottomView.findViewById(R.id.rotate_left).setOnClickListener(this);
            bottomView.findViewById(R.id.rotate_right).setOnClickListener(this);
            bottomView.findViewById(R.id.flip_horizontal).setOnClickListener(this);
            bottomView.findViewById(R.id.flip_vertical).setOnClickListener(this);
        }
        // With the copy cleared, the first press after entry turns the current photo, not a copy
        // left from an earlier visit.
        rotatedBitmap = null;
        topView.setImageBitmap(bitmapSource.getValue());
        setBottomBarName(R.string.edit_rotation);
        setConfirmEnable(true);
        setCompareEnable(true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Matrix matrix = new Matrix();
        if (id == R.id.rotate_left) {
            matrix.postRotate(-90);
        } else if (id == R.id.rotate_right) {
            matrix.postRotate(90);
        } else if (id == R.id.flip_horizontal) {
            matrix.postScale(-1, 1);
        } else if (id == R.id.flip_vertical) {
            matrix.postScale(1, -1);
        } else {
            return;
        }
        // Each press starts from the previous result, so two right turns give 180 degrees and left
        // then right returns to the start; only the latest copy is kept.
        Bitmap current = rotatedBitmap != null ? rotatedBitmap : bitmapSource.getValue();
        // A 90-degree turn swaps width and height, e.g. 4000x3000 becomes 3000x4000; the true flag
        // asks for filtered sampling.
        rotatedBitmap = Bitmap.createBitmap(current, 0, 0, current.getWidth(), current.getHeight(), matrix, true);
        topView.setImageBitmap(rotatedBitmap);
    }

    @Override
    public void onCompareToggled(boolean compare) {
        // While compare is on, or before any press, the photo is shown; otherwise the turned copy
        // is.
        topView.setImageBitmap(compare || rotatedBitmap == null ? bitmapSource.getValue() : rotatedBitmap);
    }

    @Override
    public boolean applyAdjustment() {
        // With no press, confirm leaves the photo untouched.
        if (rotatedBitmap != null) {
            updateSrcBitmap(rotatedBitmap);
        }
        returnToParent();
        return true;
    }

    @Override
    public boolean goBack() {
        // Cancel leaves without calling updateSrcBitmap, so the copy never reaches the photo.
        returnToParent();
        return true;
    }

    @Override
    public boolean handleBack() {
        return goBack();
    }

    @Override
    public void onFunctionShown(EditView host) {
        // Leaving drops the preview, so the next entry starts from the photo as it then is.
        rotatedBitmap = null;
        if (topView != null) {
            topView.setImageBitmap(null);
        }
    }

    @Override
    public boolean onActivityResult(Intent data) {
        return false;
    }

    @Override
    public void release() {
    }

    @Override
    public float getBottomBarHeight() {
        return getResources2().getDimension(R.dimen.edit_bottom_bar_height);
    }

    @Override
    public float getTabHeight() {
        return getResources2().getDimension(R.dimen.edit_default_tab_Height);
    }

    /** Shows the cancel / confirm bar. */
    @Override
    public boolean supportsCompare() {
        return true;
    }

    /** Shows the compare button. */
    @Override
    public boolean supportsConfirm() {
        return true;
    }
}
