/*
 * Horizontal picker of art filter styles that applies the chosen style to a CustomPreview. The
 * adapter callback turns a style index into a CompressedArtFilter, keeps the index in
 * selectedPosition and pushes the filter to the preview, where -1 means no style. The other public
 * methods restore, clear or reset that choice on the preview and keep the adapter's highlight in
 * step. Preview updates are skipped while setCameraView has not supplied a preview, and pack-up
 * and photo taps go to an ArtfilterControlListener.
 */
package com.miritix.camera.android.shoot.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.miritix.camera.android.artfilter.AdjustableFilterGroup;
import com.miritix.camera.android.artfilter.AdjustmentListener;
import com.miritix.camera.android.artfilter.adapter.ArtFilterAdapter;
import com.miritix.camera.android.artfilter.filters.common.CompressedArtFilter;
import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.shoot.utils.DisplayUtil;
import com.sq.magic.camera.R;

/**
 * Artfilter样式展示
 */

public class ArtfilterControlView extends FrameLayout implements View.OnClickListener {

    public RecyclerView filterList;
    public ImageView clearButton;
    public ImageView packUpButton;

    public ArtfilterControlListener controlListener;
    public CustomPreview preview;
    /**
     * Index of the applied style, or -1 for none; it also serves as the CompressedArtFilter index,
     * as onResumeFilter shows.
     */
    public int selectedPosition = -1;
    /**
     * 滤镜适配到View
     */
    public ArtFilterAdapter filterAdapter;

    public Context viewContext;
    /**
     * Last filter built for the preview; the adapter callback destroys it before building the next
     * one.
     */
    public AdjustableFilterGroup currentFilter;

    public ImageView photoButton;

    public ArtfilterControlView(Context context) {
        this(context, null);
    }

    public ArtfilterControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArtfilterControlView(Context context, AttributeSet attrs,
                                int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewContext = context;
        View root = LayoutInflater.from(context).inflate(
                R.layout.arfilter_control_layout, this);

        filterList = (RecyclerView) root.findViewById(R.id.arfilter_recyler);
        clearButton = (ImageView) root
                .findViewById(R.id.clear_artfilter_iv);
        packUpButton = (ImageView) root.findViewById(R.id.pack_up_icon);
        photoButton = (ImageView) root.findViewById(R.id.artfilter_photo);

        DisplayUtil.tintImage(R.mipmap.camera_photo_icon, R.color.icon_black, photoButton, viewContext);

        clearButton.setOnClickListener(this);
        packUpButton.setOnClickListener(this);
        photoButton.setOnClickListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context,
                LinearLayoutManager.HORIZONTAL, false);
        filterList.setLayoutManager(layoutManager);
        filterList.setItemAnimator(null);

        filterAdapter = new ArtFilterAdapter(context, new AdjustmentListener() {

            // The adapter reports a locked style through setSaturation and a free one through
            // setContrast; both apply it. The value is kept as selectedPosition and used as the
            // filter index, and the previous filter is destroyed before the new one replaces it.
            @Override
            public void setSaturation(int saturation) {
                selectedPosition = saturation;
                if (currentFilter != null) {
                    currentFilter.destroy();
                }
                currentFilter = new CompressedArtFilter(viewContext, saturation);
                if (preview != null) {
                    preview.setFilter(null, currentFilter, 2);
                }

            }

            @Override
            public void setContrast(int contrast) {
                setSaturation(contrast);
            }
        });
        filterList.setAdapter(filterAdapter);
    }

    /**
     * With isSelect true, applies style 0, pushes it to the preview and highlights it. With false,
     * it clears the highlight only when nothing is selected, so an active style is left alone. The
     * photo icon follows showCameraIcon in both cases.
     */
    public void setNormalSelect(boolean isSelect, boolean showCameraIcon) {
        if (isSelect) {
            selectedPosition = 0;
            currentFilter = new CompressedArtFilter(viewContext, selectedPosition);
            if (preview != null) {
                preview.setFilter(null, currentFilter, 2);
            }
            filterAdapter.updateSelection(selectedPosition);
        } else {
            if (selectedPosition == -1 && filterAdapter != null) {
                filterAdapter.updateSelection(-1);
            }

        }

        if (photoButton != null) {
            photoButton.setVisibility(showCameraIcon ? VISIBLE : GONE);
        }

    }

    public void setCameraView(CustomPreview preview) {
        this.preview = preview;
    }

    public void notifyAdapterDatasState() {
        if (filterAdapter != null) {
            filterAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onClick(View v) {
        // The clear button resets the style and then clears the highlight unconditionally, so the
        // highlight goes even when selectedPosition was already -1 or no preview is set.
        switch (v.getId()) {
            case R.id.pack_up_icon:
                if (controlListener != null) {
                    controlListener.onPackUpClick();
                }
                break;
            case R.id.clear_artfilter_iv:
                resetArtFilter();
                if (filterAdapter != null) {
                    filterAdapter.updateSelection(-1);
                }
                break;
            case R.id.artfilter_photo:
                if (controlListener != null) {
                    controlListener.onPhotoClick();
                }
            default:
                break;
        }
    }

    public void setOnButtomClickListener(ArtfilterControlListener controlListener) {
        this.controlListener = controlListener;
    }

    /**
     * 是否选择ArtFilter
     *
     * @return boolean true 选择了，false 没选择
     */
    public boolean hasSelectArtFilter() {
        // True whenever an index is stored, even after clearArtFilter has taken the style off the
        // preview.
        if (selectedPosition != -1) {
            return true;
        }
        return false;
    }

    /**
     * Shows a plain GPUImageFilter but keeps selectedPosition, so onResumeFilter can later reapply
     * the same style; resetArtFilter also forgets it.
     */
    public void clearArtFilter() {
        if (preview != null && selectedPosition != -1) {
            preview.setFilter(null, new GPUImageFilter(), 2);
        }
    }

    /**
     * Acts only with both a preview and a selection: shows the plain filter, sets selectedPosition
     * to -1 and clears the highlight.
     */
    public void resetArtFilter() {
        if (preview != null && selectedPosition != -1) {
            preview.setFilter(null, new GPUImageFilter(), 2);
            selectedPosition = -1;
            filterAdapter.updateSelection(selectedPosition);
        }
    }

    /**
     * Rebuilds the stored style and reapplies it; for example selectedPosition 3 gives a new
     * CompressedArtFilter for index 3 and re-highlights cell 3.
     */
    public void onResumeFilter() {
        if (preview != null && selectedPosition != -1) {
            currentFilter = new CompressedArtFilter(viewContext, selectedPosition);
            preview.setFilter(null, currentFilter, 2);
            filterAdapter.updateSelection(selectedPosition);
        }
    }

    /**
     * Forgets the selection and highlight without touching the preview, which keeps whatever
     * filter it last received.
     */
    public void resetSelectPositionState() {
        if (filterAdapter == null) {
            return;
        }
        if (selectedPosition != -1) {
            selectedPosition = -1;
            filterAdapter.updateSelection(selectedPosition);
        }
    }

    public int getSelectArtFilterPosition() {
        return selectedPosition;
    }

    /**
     * Receivers of the pack-up and photo taps; onClick skips them while none is set.
     */
    public interface ArtfilterControlListener {

        void onPackUpClick();

        void onPhotoClick();
    }

}
