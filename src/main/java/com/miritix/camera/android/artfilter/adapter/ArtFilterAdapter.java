/*
 * Binds a RecyclerView list of art-filter tiles, one per index of the parallel name and icon
 * arrays, and tracks which tile is selected. Tapping a tile either selects it, lifting its content
 * and reporting the index through listener.setContrast, or, for a locked tile, leaves the
 * selection alone and opens the subscription screen. selectedPosition is shared by the click
 * handler, binding and updateSelection, and binding reads it to choose each row's lifted or
 * resting state, so every change must be followed by a rebind of the affected rows.
 */
package com.miritix.camera.android.artfilter.adapter;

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
import android.widget.Toast;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.artfilter.AdjustmentListener;
import com.miritix.camera.android.main.HomeActivity;
import com.miritix.camera.android.subscribe.ui.SubscribeActivity;
import com.miritix.camera.android.util.DensityUtil;
import com.miritix.camera.android.vip.util.VipUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.sq.magic.camera.R;

public class ArtFilterAdapter extends RecyclerView.Adapter {

    /**
     * Display names by index; keep the same length and order as iconResIds, since getItemCount
     * counts iconResIds while onBindViewHolder indexes both arrays.
     */
    public static String[] ARTFILTER_NAMES =
            {"Wave", "Cartoon", "Watercolor", "Oil", "Paint 1", "Paint 2", "Coal", "POP 1", "POP 2", "Comics", "Retro", "Grain", "Gold", "Sketch", "Scribble"};

    public Context context;
    public AdjustmentListener listener;
    /**
     * Twelve dp in pixels, the distance the selected tile's content is moved up.
     */
    public final int translationOffset = DensityUtil.dpToPx(CameraApp.getApplication(), 12);

    public int[] iconResIds = {
            R.drawable.artfilter_wave,
            R.drawable.artfilter_cartoon,
            R.drawable.artfilter_watercolor,
            R.drawable.artfilter_oil,
            R.drawable.artfilter_paint1,
            R.drawable.artfilter_paint2,
            R.drawable.artfilter_coal,
            R.drawable.artfilter_pop1,
            R.drawable.artfilter_pop2,
            R.drawable.artfilter_comics,
            R.drawable.artfilter_retro,
            R.drawable.artfilter_grain,
            R.drawable.artfilter_gold,
            R.drawable.artfilter_sketch,
            R.drawable.artfilter_scribble,
    };

    /**
     * Starts at 0, so the first filter is selected before any tap; lastSelectedPosition keeps the
     * previous index so its row can be rebound.
     */
    public int selectedPosition = 0;
    public int lastSelectedPosition = 0;

    public ArtFilterAdapter(Context context, AdjustmentListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return iconResIds != null ? iconResIds.length : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemHolder itemHolder = (ItemHolder) holder;

        final int iconRes = iconResIds[position];
        String name = ARTFILTER_NAMES[position];

        // Every filter after the first two is a pro feature for non-VIP users
        if (VipUtil.isVip()) {
            itemHolder.proMaskView.setVisibility(View.GONE);
        } else {
            itemHolder.proMaskView.setVisibility(position > 1 ? View.VISIBLE : View.GONE);
        }


        itemHolder.nameView.setText(name);

        itemHolder.iconView.setImageResource(iconRes);
        // Glide reloads the same icon with 5 dp rounded corners and shows the rounded placeholder
        // until the load finishes.
        RequestOptions requestOptions = RequestOptions.bitmapTransform(new RoundedCorners(DensityUtil.dpToPx(CameraApp.getApplication(), 5f))).placeholder(R.drawable.cornor_5dp_bg);
        RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(iconRes);
        requestBuilder.apply(requestOptions);
        requestBuilder.into(itemHolder.iconView);

        itemHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position == selectedPosition) {
                    return;
                }

                // Locked tile: the selection is kept, the index goes to listener.setSaturation,
                // and the subscription screen opens with 20 from a HomeActivity or 15 otherwise.
                // With tile 0 selected, tapping tile 3 leaves tile 0 lifted.
                if (position > 1 && !VipUtil.isVip()) {
                    if (listener != null) {
                        listener.setSaturation(position);
                    }
                    SubscribeActivity.startActivity(context, (context instanceof HomeActivity) ? 20 : 15);
                    Toast.makeText(context, R.string.time_machine_save_tip, Toast.LENGTH_SHORT).show();
                } else {
                    // Tapping tile 1 while tile 0 is selected sets last to 0 and selected to 1.
                    // notifyItemChanged(0) rebinds row 0 so it slides down, while this row is
                    // updated in place so its lift animates over 300 ms.
                    lastSelectedPosition = selectedPosition;
                    selectedPosition = position;
                    notifyItemChanged(lastSelectedPosition);
                    itemHolder.selectIconView.setVisibility(View.VISIBLE);
                    itemHolder.nameView.setVisibility(View.GONE);
                    itemHolder.contentLayout.animate().translationY(-translationOffset).setDuration(300).start();
                    if(listener != null){
                        listener.setContrast(position);
                    }
                }
            }
        });

        itemHolder.selectIconView.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
        itemHolder.nameView.setVisibility(position == selectedPosition ? View.GONE : View.VISIBLE);

        // The selected row is lifted at once, while any other row animates back to zero; this is
        // how a rebound, deselected row slides down.
        if(selectedPosition == position) {
            itemHolder.contentLayout.setTranslationY(-translationOffset);
        } else {
            itemHolder.contentLayout.animate().translationY(0).setDuration(300).start();
        }


        // The cast needs imageLayout's parent to be a RelativeLayout. Only the first tile gets an
        // 11 dp start margin; the others get 2 dp.
        RelativeLayout.LayoutParams marginLayoutParams = (RelativeLayout.LayoutParams) itemHolder.imageLayout.getLayoutParams();
        if (position == 0) {
            marginLayoutParams.setMarginStart(DensityUtil.dpToPx(context, 11));
        } else {
            marginLayoutParams.setMarginStart(DensityUtil.dpToPx(context, 2));
        }
        itemHolder.imageLayout.setLayoutParams(marginLayoutParams);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.adapter_artfilter_list, parent, false);
        ItemHolder holder = new ItemHolder(v);
        return holder;
    }

    /**
     * Sets the selection from outside with no VIP check or listener call, then rebinds every row.
     */
    public void updateSelection(int position) {
        lastSelectedPosition = selectedPosition;
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    public class ItemHolder extends RecyclerView.ViewHolder {

        public TextView nameView;
        public ImageView iconView;
        public ImageView selectIconView;
        public RelativeLayout rootLayout;
        public LinearLayout contentLayout;
        public View imageLayout;
        public View proMaskView;

        public ItemHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.artfilter_icon);
            nameView = itemView.findViewById(R.id.artfilter_name);
            selectIconView = itemView.findViewById(R.id.artfilter_select_icon);
            rootLayout = itemView.findViewById(R.id.artfilter_item_root_layout);
            contentLayout = itemView.findViewById(R.id.content_layout);
            imageLayout = itemView.findViewById(R.id.image_layout);
            proMaskView = itemView.findViewById(R.id.pro_mask);
        }
    }
}
