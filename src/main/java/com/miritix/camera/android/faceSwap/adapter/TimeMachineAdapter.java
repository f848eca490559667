/*
 * Shows a horizontal picker of face items and keeps exactly one row selected. Each bound row loads
 * its icon through Glide with rounded corners and shows either its name or a select marker. A
 * click on another row rebinds the old row through notifyItemChanged and updates the clicked
 * holder in place. The selected content is lifted by offsetPx, and the listener then gets the new
 * position. selectedPos and lastPos are shared between binding and the click handlers.
 */
package com.miritix.camera.android.faceSwap.adapter;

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
import com.miritix.camera.android.faceSwap.bean.FaceSwapItem;
import com.miritix.camera.android.util.DensityUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.sq.magic.camera.R;

import java.util.ArrayList;

public class TimeMachineAdapter extends RecyclerView.Adapter {

    private ArrayList<FaceSwapItem> items;
    private Context context;
    /**
     * Starts at 0, so the first row is selected before any click; lastPos stays -1 until the first
     * change.
     */
    private int selectedPos = 0;
    private int lastPos = -1;
    private final TimeMachineListener listener;
    /**
     * 17dp in pixels, computed once from the application context and reused for every lift.
     */
    private final int offsetPx = DensityUtil.dpToPx(CameraApp.getApplication(), 17.0F);

    public TimeMachineAdapter(Context context, ArrayList<FaceSwapItem> items, TimeMachineListener listener) {
        this.context = context;
        this.listener = listener;
        this.items = items;
    }

    public ArrayList<FaceSwapItem> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so onBindViewHolder is never asked to read from it.
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final ItemHolder itemHolder = (ItemHolder) holder;
        FaceSwapItem item = items.get(position);
        itemHolder.nameView.setText(item.getName());
        RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(DensityUtil.dpToPx(CameraApp.getApplication(), 5.0F))).placeholder(R.drawable.cornor_5dp_bg);
        RequestBuilder<Drawable> builder = Glide.with(context).load(Integer.valueOf(item.getIconResId()));
        builder.apply(options);
        builder.into(itemHolder.iconView);
        itemHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click on the row that is already selected does nothing, and the listener is
                // not called again.
                if (position == selectedPos) {
                    return;
                }
                lastPos = selectedPos;
                selectedPos = position;
                // Rebinding the old row sends it through the non-selected branch below, so it
                // shows its name and slides back to 0. The clicked row is changed directly so that
                // its lift animates instead of snapping.
                notifyItemChanged(lastPos);
                itemHolder.selectIconView.setVisibility(View.VISIBLE);
                itemHolder.nameView.setVisibility(View.GONE);
                itemHolder.contentLayout.animate().translationY(-offsetPx).setDuration(300).start();
                if (listener != null) {
                    listener.onItemSelected(position);
                }
            }
        });
        // Binding decides state from selectedPos alone. The selected row snaps to -offsetPx with
        // no animation, for example when it is recycled back into view, while every other row
        // animates to 0.
        itemHolder.selectIconView.setVisibility(position == selectedPos ? View.VISIBLE : View.GONE);
        itemHolder.nameView.setVisibility(position == selectedPos ? View.GONE : View.VISIBLE);
        if (selectedPos == position) {
            itemHolder.contentLayout.setTranslationY(-offsetPx);
        } else {
            itemHolder.contentLayout.animate().translationY(0).setDuration(300).start();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View v = LayoutInflater.from(context).inflate(R.layout.adapter_timemachine_list, viewGroup, false);
        return new ItemHolder(v);
    }


    private class ItemHolder extends RecyclerView.ViewHolder {

        public ImageView iconView;
        public TextView nameView;
        public ImageView selectIconView;
        public RelativeLayout rootLayout;
        public LinearLayout contentLayout;

        /**
         * The five child views are looked up once per holder and reused on every rebind.
         */
        public ItemHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.timemachine_icon);
            nameView = (TextView) itemView.findViewById(R.id.timemachine_name);
            selectIconView = (ImageView) itemView.findViewById(R.id.timemachine_select_icon);
            rootLayout = (RelativeLayout) itemView.findViewById(R.id.timemachine_item_root_layout);
            contentLayout = (LinearLayout) itemView.findViewById(R.id.content_layout);
        }
    }
}
