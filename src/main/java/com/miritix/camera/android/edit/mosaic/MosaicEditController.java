/*
 * The base class must have made topView and bottomView before initFunction runs, since it reads
 * both. The first initFunction call with needInit builds the style list, the size slider and the
 * stroke listener. Every call then reloads the photo and restores the first style and size 25.
 * Each finished stroke calls updateHistoryButtons, and the undo and redo hooks call into the view.
 * Confirm copies the combined bitmap back into the edit source, while back and cancel only return
 * to the parent.
 */
package com.miritix.camera.android.edit.mosaic;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.miritix.camera.android.edit.base.BaseEditController;
import com.miritix.camera.android.edit.base.EditView;
import com.miritix.camera.android.edit.mosaic.adapter.MosaicTypeAdapter;
import com.miritix.camera.android.edit.mosaic.bean.MosaicBean;
import com.miritix.camera.android.edit.mosaic.utils.OperationListener;
import com.miritix.camera.android.edit.mosaic.view.MosaicImageView;
import com.miritix.camera.android.edit.ui.NumberSeekBar;
import com.sq.magic.camera.R;

/**
 * Mosaic (id 33): the photo in a zoomable MosaicImageView to paint on, the list of mosaic styles
 * and a brush size slider below it; undo and redo in the top bar, confirm keeps the painted photo.
 */
public class MosaicEditController extends BaseEditController<MosaicImageView, View, View> {

    /** The brush size a new visit starts with (the engine's default, a 10dp brush). */
    private static final int DEFAULT_STROKE_SIZE = 25;

    public MosaicTypeAdapter typeAdapter;
    public NumberSeekBar sizeSeekBar;

    @Override
    public MosaicImageView createTopView() {
        MosaicImageView view = new MosaicImageView(getContext());
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    @Override
    public View createBottomView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.mosaic_layout, null);
        // The panel is made as tall as getTabHeight so both agree.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Math.round(getTabHeight())));
        return view;
    }

    @Override
    public View createBottomBarView() {
        return null;
    }

    @Override
    public void initFunction(EditView host, boolean needInit) {
        // Adapter and listeners are created only once; later calls reuse typeAdapter and
        // sizeSeekBar as set here.
        if (needInit) {
            RecyclerView list = (RecyclerView) bottomView.findViewById(R.id.mosaic_recyclerview);
            list.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            typeAdapter = new MosaicTypeAdapter(getContext());
            typeAdapter.setOnItemClickListener(new MosaicTypeAdapter.OnMosaicClickListener() {
                @Override
                public void onMosaicClick(MosaicBean bean, int position) {
                    topView.setMosaicType(bean);
                }
            });
            list.setAdapter(typeAdapter);
            sizeSeekBar = (NumberSeekBar) bottomView.findViewById(R.id.mosaic_size_seekbar);
            sizeSeekBar.setMax(100);
            sizeSeekBar.setOnSeekbarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // True is passed while the slider moves, and the stop handler below passes
                    // false.
                    topView.setStrokeSize(progress, true);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Hides the size preview circle.
                    topView.setStrokeSize(seekBar.getProgress(), false);
                }
            });
            // Undo and redo buttons follow the view's history after each change it reports.
            topView.setOperationListener(new OperationListener() {
                @Override
                public void onChanged() {
                    updateHistoryButtons();
                }
            });
        }
        // Every visit starts over: the current source photo, the first style and the default size.
        topView.setImageBitmap(bitmapSource.getValue());
        typeAdapter.selectPosition(0);
        topView.setMosaicType(MosaicData.mosaicBeans.get(0));
        sizeSeekBar.setProgress(DEFAULT_STROKE_SIZE);
        // Called after the slider so the view ends at the default size with the preview off,
        // whatever the slider's listener did.
        topView.setStrokeSize(DEFAULT_STROKE_SIZE, false);
        updateHistoryButtons();
        setBottomBarName(R.string.edit_mosaic);
        setConfirmEnable(true);
        setCompareEnable(true);
    }

    public final void updateHistoryButtons() {
        setUndoEnable(topView.canUndo());
        setRedoEnable(topView.canRedo());
    }

    @Override
    public void onCompareToggled(boolean compare) {
        // True shows the untouched photo; false shows the painted one again.
        if (compare) {
            topView.showOriginalBitmap(true);
        } else {
            topView.showEffect(false);
        }
    }

    /** The undo button's hook. */
    @Override
    public boolean supportsMosaic() {
        topView.undo();
        return true;
    }

    /** The redo button's hook. */
    @Override
    public boolean supportsRotate() {
        topView.redo();
        return true;
    }

    @Override
    public boolean applyAdjustment() {
        // An unchanged picture leaves the source alone, so confirming without strokes costs no
        // copy.
        if (topView.isChanged()) {
            updateSrcBitmap(topView.getCombinedBitmap());
        }
        returnToParent();
        return true;
    }

    @Override
    public boolean goBack() {
        // Returns without updateSrcBitmap, so the strokes are dropped.
        returnToParent();
        return true;
    }

    @Override
    public boolean handleBack() {
        return goBack();
    }

    @Override
    public void onFunctionShown(EditView host) {
        // Leaving drops the strokes and the picture; the next visit starts from the photo anew.
        if (topView != null) {
            topView.reset();
        }
    }

    @Override
    public boolean onActivityResult(Intent data) {
        return false;
    }

    @Override
    public void release() {
        // Same reset as on leaving, so no picture or history outlives the controller.
        if (topView != null) {
            topView.reset();
        }
    }

    @Override
    public float getBottomBarHeight() {
        return getResources2().getDimension(R.dimen.edit_bottom_bar_height);
    }

    @Override
    public float getTabHeight() {
        // The style list and slider panel use this height, and createBottomView sizes its layout
        // from it too.
        return getResources2().getDimension(R.dimen.edit_mosaic_panel_height);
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

    /** Shows the undo button. */
    @Override
    public boolean supportsFiltering() {
        return true;
    }

    /** Shows the redo button. */
    @Override
    public boolean supportsZoom() {
        return true;
    }
}
