/*
 * Shows a fixed row of five selectable picture entries in a RecyclerView and reports the chosen
 * index to a TimeMachineListener. Each item pairs the drawable in modelImageIds with the label in
 * modelLabels at the same index. The selected item shows its select icon, hides its label and
 * lifts its content by itemOffset. A click moves the selection and rebinds the old item so it
 * drops back. It then updates the clicked holder directly with a 300 ms animation.
 */
package com.miritix.camera.android.TimeMachine.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miritix.camera.android.TimeMachine.TimeMachineListener;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.util.DensityUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.sq.magic.camera.R;

public class TimeMachineListAdapter extends RecyclerView.Adapter{
    /**
     * Index into both arrays; it starts at 2, so the "70" entry is selected before any click,
     * while previousPosition stays -1 until the first change.
     */
    public int selectedPosition = 2;
    public int previousPosition = -1;
    public Context context;
    /**
     * Upward lift of the selected item's content, 17 dp converted to pixels once when the adapter
     * is built.
     */
    public final int itemOffset = DensityUtil.dpToPx(CameraApp.getApplication(),17);
    public final TimeMachineListener listener;


    /**
     * onBindViewHolder reads both arrays by the same position, so they must keep the same length;
     * getItemCount counts only modelImageIds.
     */
    public int[] modelImageIds = new int[]{R.drawable.model_50, R.drawable.model_60, R.drawable.model_70, R.drawable.model_80, R.drawable.model_90};
    public String[] modelLabels = new String[]{"50", "60", "70", "80", "90"};

    public TimeMachineListAdapter(Context context, TimeMachineListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public String[] getModelLabels() {
        return modelLabels;
    }

    @Override
    public int getItemCount() {
        return modelImageIds != null ? modelImageIds.length : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        final ItemViewHolder itemHolder = (ItemViewHolder) holder;
        int imageId = modelImageIds[position];
        String label = modelLabels[position];

        itemHolder.nameView.setText(label);
        // The plain resource is set first, then Glide loads the same drawable into the view with 5
        // dp rounded corners and a placeholder background, replacing it once the load finishes.
        itemHolder.iconView.setImageResource(imageId);
        RequestOptions requestOptions = RequestOptions.bitmapTransform(new RoundedCorners(DensityUtil.dpToPx(CameraApp.getApplication(),5))).placeholder(R.drawable.cornor_5dp_bg);
        RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(imageId);
        requestBuilder.apply( requestOptions);
        requestBuilder.into(itemHolder.iconView);
        // position is the value captured at bind time, so the click compares that index with the
        // current selection.
        itemHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Clicking the item that is already selected changes nothing and does not call the
                // listener.
                if(position == selectedPosition) return;
                previousPosition = selectedPosition;
                selectedPosition = position;
                // 更新上一个选中的item
                TimeMachineListAdapter.this.notifyItemChanged(previousPosition);

                // 更新当前选中的item
                itemHolder.selectIconView.setVisibility(View.VISIBLE);
                itemHolder.nameView.setVisibility(View.GONE);
                // The current item is animated here instead of through notifyItemChanged, so its
                // lift from 0 to -itemOffset is visible; e.g. with selection at 2, clicking item 4
                // rebinds item 2, which animates back to 0, and raises item 4.
                itemHolder.contentLayout.animate().translationY(-itemOffset).setDuration(300).start();

                if(listener !=null){
                    listener.onItemSelected(position);
                }

            }
        });



        // Bind-time state for recycled views: the selected item jumps straight to -itemOffset
        // without animation, and every other item animates back to 0 over 300 ms, which is how the
        // previously selected item drops after notifyItemChanged.
        itemHolder.selectIconView.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
        itemHolder.nameView.setVisibility(position == selectedPosition ? View.GONE : View.VISIBLE);
        if(selectedPosition == position){
            itemHolder.contentLayout.setTranslationY( -itemOffset);
        }else{
            itemHolder.contentLayout.animate().translationY(0).setDuration(300).start();

        }

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself; parent still
        // supplies the layout params.
        View itemView = LayoutInflater.from(context).inflate(R.layout.adapter_timemachine_list, parent, false);
        return new ItemViewHolder(itemView);
    }

    /**
     * Caches the five child views of one item layout; as an inner class, each holder keeps a
     * reference to its adapter.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView nameView;
        public ImageView selectIconView;
        public RelativeLayout rootLayout;

        public LinearLayout contentLayout;

        public ItemViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.timemachine_icon);
            nameView = itemView.findViewById(R.id.timemachine_name);
            selectIconView = itemView.findViewById(R.id.timemachine_select_icon);
            rootLayout = itemView.findViewById(R.id.timemachine_item_root_layout);
            contentLayout = itemView.findViewById(R.id.content_layout);
        }
    }
}
