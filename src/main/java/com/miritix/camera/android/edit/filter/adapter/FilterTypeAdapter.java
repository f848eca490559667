/*
 * Backs the row of category tabs, highlighting one tab and reporting taps by index to a
 * TypeSelectListener. Selection is kept in selectedPosition and previousPosition. A tap updates
 * both, redraws only those two rows and then notifies the listener. resetSelection and
 * setSelectedPosition change the fields without redrawing, so callers must notify the adapter
 * themselves.
 */
package com.miritix.camera.android.edit.filter.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.database.type.StoreTypeBean;
import com.miritix.camera.android.edit.filter.utils.TypeSelectListener;
import com.miritix.camera.android.util.DensityUtil;
import com.sq.magic.camera.R;

import java.util.ArrayList;

/**
 * 分类标签Adapater
 */

public class FilterTypeAdapter extends RecyclerView.Adapter {

    /**
     * Paddings in pixels, computed once when the class loads: 15 dp on the first tab's left, 6 dp
     * on the last tab's right, 35 dp after every other tab.
     */
    public static final int startPadding = DensityUtil.dpToPx(CameraApp.getApplication(), 15);
    public static final int endPadding = DensityUtil.dpToPx(CameraApp.getApplication(), 6);
    public static final int itemPadding = DensityUtil.dpToPx(CameraApp.getApplication(), 35);

    public ArrayList<StoreTypeBean> types;

    public Context context;

    public int selectedPosition;
    public int previousPosition;

    public TypeSelectListener listener;

    public FilterTypeAdapter(ArrayList<StoreTypeBean> types, Context context, TypeSelectListener listener) {
        super();
        // Starts at 0, so the first tab is highlighted until a tap or setSelectedPosition changes
        // it.
        selectedPosition = 0;
        this.types = types;
        this.context = context;
        this.listener = listener;
    }

    /**
     * Only resets the fields; nothing is redrawn until the caller notifies the adapter.
     */
    public void resetSelection() {
        selectedPosition = 0;
        previousPosition = -1;
    }

    @Override
    public int getItemCount() {
        return types == null ? 0 : types.size();
    }

    public void notifySelectionChanged() {
        notifyItemChanged(previousPosition);
        notifyItemChanged(selectedPosition);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        TypeViewHolder viewHolder = (TypeViewHolder) holder;
        StoreTypeBean type = types.get(position);
        viewHolder.nameView.setText(type.getName());
        // Example: with three types, rows get left/right padding of 15/35, 0/35 and 0/6 dp; a
        // single type takes this first branch and gets 35 dp on the right instead of the end
        // padding.
        if (position == 0) {
            viewHolder.rootView.setPadding(startPadding, 0, itemPadding, 0);
        } else if (position == (types.size() - 1)) {
            viewHolder.rootView.setPadding(0, 0, endPadding, 0);
        } else {
            viewHolder.rootView.setPadding(0, 0, itemPadding, 0);
        }
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the tab that is already selected does nothing, so the listener hears
                // only about changes.
                if (position == selectedPosition) {
                    return;
                }
                previousPosition = selectedPosition;
                selectedPosition = position;
                // Rows are redrawn before the listener is told.
                notifySelectionChanged();
                if (listener != null) {
                    listener.onTypeSelected(position);
                }
            }
        });
        if (position == selectedPosition) {
            viewHolder.selectLine.setVisibility(View.VISIBLE);
            viewHolder.nameView.setTextColor(
                    context.getResources().getColor(R.color.filter_type_select_color));
        } else {
            // INVISIBLE keeps the line's layout space, unlike GONE.
            viewHolder.selectLine.setVisibility(View.INVISIBLE);
            viewHolder.nameView.setTextColor(
                    context.getResources().getColor(R.color.filter_type_unselect_color));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(
                context).inflate(R.layout.filter_type_adapter_layout, parent, false);
        return new TypeViewHolder(view);
    }

    public class TypeViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public View rootView;
        public View selectLine;

        public TypeViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.filter_type);
            rootView = itemView.findViewById(R.id.root_view);
            selectLine = itemView.findViewById(R.id.select_line);
        }
    }

    /**
     * 设置默认选择
     *
     * @param selected 默认选中的位置
     */
    public void setSelectedPosition(int selected) {
        // Only sets the field; the caller must notify the adapter for the highlight to move.
        selectedPosition = selected;
    }

}
