/*
 * Binds a list of function items to icon-and-label tabs in a RecyclerView. Every tab's root view
 * carries its FunctionItem as its tag and shares the one click listener passed in, so that
 * listener identifies the tapped function by reading v.getTag(). Holders are created from the
 * second_tab layout and cache their views, so binding only swaps the icon, label and tag.
 */
package com.miritix.camera.android.edit.base;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sq.magic.camera.R;

import java.util.List;

public class ToolTabAdapter extends RecyclerView.Adapter {

    public Context context;

    public List<EditFunctionRegistry.FunctionItem> items;

    public View.OnClickListener clickListener;

    public ToolTabAdapter(Context context, List<EditFunctionRegistry.FunctionItem> items, View.OnClickListener clickListener) {
        this.items = items;
        this.context = context;
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty adapter instead of throwing.
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Keeps the single default view type, which is what makes the TabViewHolder cast in
        // onBindViewHolder hold for every row.
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final EditFunctionRegistry.FunctionItem funItem = items.get(position);
        // Valid because onCreateViewHolder only ever creates TabViewHolder.
        TabViewHolder tabViewHolder = (TabViewHolder) holder;
        tabViewHolder.root.setOnClickListener(clickListener);
        // The tag goes on the same view the listener is attached to; click handlers such as
        // BeautyPanel's cast v.getTag() back to FunctionItem.
        tabViewHolder.root.setTag(funItem);

        tabViewHolder.icon.setImageResource(funItem.getIconResId());

        tabViewHolder.label.setText(funItem.getNameResId());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without a parent, so layout_ attributes on the root of second_tab are ignored
        // and the RecyclerView supplies default layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.second_tab, null);
        return new TabViewHolder(view);
    }


    public class TabViewHolder extends RecyclerView.ViewHolder {

        public View root;

        public ImageView icon;

        public TextView label;

        public TabViewHolder(View itemView) {
            super(itemView);
            root = itemView;
            // These ids must exist in second_tab; otherwise the fields are null and binding throws
            // a NullPointerException.
            icon = itemView.findViewById(R.id.icon);
            label = itemView.findViewById(R.id.name);
        }
    }
}
