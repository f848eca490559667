/*
 * Feeds the shared MosaicData.mosaicBeans list into a RecyclerView as icon cells and tracks which
 * cell is selected. Each bound icon gets a click handler. The handler moves the selection and
 * rebinds the old and new rows so their frames swap between the select and unselect drawables. It
 * then reports the bean and its position to the registered OnMosaicClickListener. selectPosition
 * sets a selection from code and redraws every row.
 */
package com.miritix.camera.android.edit.mosaic.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.miritix.camera.android.edit.mosaic.MosaicData;
import com.miritix.camera.android.edit.mosaic.bean.MosaicBean;
import com.sq.magic.camera.R;

import java.util.List;

/**
 * 马赛克格式类型适配器
 */

public class MosaicTypeAdapter extends RecyclerView.Adapter<MosaicTypeAdapter.MosaicViewHolder> {
    private Context context;
    /**
     * Index of the highlighted row; -1 means none, so every row shows the unselected frame.
     */
    private int selectedPosition = -1;
    private int previousPosition = -1;
    private List<MosaicBean> mosaicBeans;
    private OnMosaicClickListener listener;

    public MosaicTypeAdapter(Context context) {
        this.context = context;
        // The list is referenced, not copied, so changes to MosaicData.mosaicBeans show up here
        // after a notify call.
        mosaicBeans = MosaicData.mosaicBeans;
    }

    @Override
    public int getItemCount() {
        return mosaicBeans == null ? 0 : mosaicBeans.size();
    }

    @NonNull
    @Override
    public MosaicViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View View = LayoutInflater.from(context).inflate(R.layout.mosaic_list_item_layout, parent, false);
        return new MosaicViewHolder(View);
    }

    @Override
    public void onBindViewHolder(@NonNull MosaicViewHolder viewHolder, int i) {
        final int position = i;
        final MosaicBean bean = mosaicBeans.get(position);
        // A zero resource id means no icon, and the image is then left as it is.
        if (bean.getDefaultIcon() != 0) {
            viewHolder.getIcon().setImageResource(bean.getDefaultIcon());
        }
        viewHolder.getIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keep the old selection so both the old and new rows can be rebound; e.g. moving
                // from row 2 to row 5 rebinds rows 2 and 5 only.
                previousPosition = selectedPosition;
                selectedPosition = position;
                notifyItemChanged(previousPosition);
                notifyItemChanged(selectedPosition);
                if (listener != null) {
                    listener.onMosaicClick(bean, position);
                }
            }
        });
        // The frame is chosen on every bind, which is what makes notifyItemChanged redraw the
        // selection.
        if (selectedPosition == position) {
            viewHolder.getIcon().setBackgroundResource(R.drawable.mosaic_item_select_frame);
        } else {
            viewHolder.getIcon().setBackgroundResource(R.drawable.mosaic_item_unselect_frame);
        }
    }

    /**
     * 选择一个默认的位置
     * @param position
     */
    public void selectPosition(int position) {
        // Both indices point at the same row, and the full rebind paints it selected without a
        // click or listener call.
        this.selectedPosition = position;
        this.previousPosition = position;
        notifyDataSetChanged();
    }

    public class MosaicViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;

        public MosaicViewHolder(@NonNull View itemView) {
            super(itemView);
            this.icon = (ImageView) itemView.findViewById(R.id.mosaic_type_icon);
        }

        public ImageView getIcon() {
            return icon;
        }

    }
    public void setOnItemClickListener(OnMosaicClickListener listener) {
        this.listener = listener;
    }

    public interface OnMosaicClickListener {
        public void onMosaicClick(MosaicBean bean, int position);
    }

}
