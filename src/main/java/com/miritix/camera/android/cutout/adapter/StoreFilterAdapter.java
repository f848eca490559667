/*
 * Lists store filters as selectable tiles. Each bind loads the preview image, runs updateBadges
 * over the overlay views, and shows either the name or a select icon depending on
 * selectedPosition. A tap moves the selection, rebinds the previously selected row, lifts the
 * tapped row in place and hands the bean to OnFilterClickListener. selectPosition sets the
 * selection from outside and redraws all rows without calling the listener.
 */
package com.miritix.camera.android.cutout.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.database.store.DbStoreBean;
import com.miritix.camera.android.edit.ui.ProgressCircleView;
import com.miritix.camera.android.log.AppLogger;
import com.miritix.camera.android.util.DensityUtil;
import com.miritix.camera.android.util.ScreenUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.sq.magic.camera.R;

import java.util.List;

public class StoreFilterAdapter extends RecyclerView.Adapter<StoreFilterAdapter.StoreViewHolder> {

    public Activity activity;

    public List<DbStoreBean> items;

    public OnFilterClickListener listener;

    /**
     * Also used as the upward lift distance of the selected tile.
     */
    public final int cornerRadius = DensityUtil.dpToPx(CameraApp.getApplication(), 5);

    /**
     * -1 means no tile is selected, so every tile binds unselected.
     */
    public int selectedPosition = -1;

    public int previousPosition = -1;

    /**
     * items is kept as given; a null list shows as empty because getItemCount returns 0.
     */
    public StoreFilterAdapter(Activity activity, List<DbStoreBean> items, OnFilterClickListener listener) {
        this.activity = activity;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @NonNull
    @Override
    public StoreViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.adapter_new_filter_list, parent, false);
        return new StoreViewHolder(view);
    }

    /**
     * Redraws every row so both the old and the new selection update; no listener is called.
     */
    public void selectPosition(int position) {
        previousPosition = selectedPosition;
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull final StoreViewHolder holder, final int position) {
        final DbStoreBean bean = items.get(position);
        if (bean != null) {
            updateBadges(bean, holder);
            holder.nameText.setText(bean.getName());
            holder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The old value must be saved before selectedPosition changes, so the old tile
                    // is rebound as unselected while the tapped tile is changed directly and its
                    // lift animates.
                    previousPosition = selectedPosition;
                    selectedPosition = position;
                    notifyItemChanged(previousPosition);
                    holder.selectIcon.setVisibility(View.VISIBLE);
                    holder.nameText.setVisibility(View.GONE);

                    holder.contentLayout.animate().translationY(-cornerRadius).setDuration(150).start();
                    // This adapter always passes false for eraserEvent.
                    listener.onItemClick(bean, position, false, StoreFilterAdapter.this);
                }
            });
            // The preview is requested as a 90dp square with 5dp corners; the extra transform
            // lists CenterCrop before the same corner transform, so the image fills the square
            // before its corners are rounded.
            RoundedCorners cornerTransform = new RoundedCorners(ScreenUtil.dpToPx(5));
            RequestOptions options = RequestOptions.bitmapTransform(cornerTransform).override(ScreenUtil.dpToPx(90), ScreenUtil.dpToPx(90));
            options.transform(new Transformation[]{new CenterCrop(), cornerTransform});
            Glide.with(activity).load(bean.getPreviewUrl()).apply(options).into(holder.icon);

            // The selected tile shows only the select icon, every other tile only its name.
            holder.nameText.setVisibility(position == selectedPosition ? View.GONE : View.VISIBLE);
            holder.selectIcon.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
            // The selected tile jumps straight to its lifted offset on rebind, while others
            // animate back to 0, which also resets a recycled tile that was lifted.
            if (selectedPosition == position) {
                holder.contentLayout.setTranslationY(-cornerRadius);
                AppLogger.logInfo("TAG", "-------setTranslationY----------:" + selectedPosition);
            } else {
                holder.contentLayout.animate().translationY(0).setDuration(150).start();
            }
        }
    }

    public final void updateBadges(DbStoreBean materials, StoreViewHolder holder) {
        if (materials.isNeedPay()) {
            holder.vipMask.setVisibility(View.VISIBLE);
            holder.proMask.setVisibility(View.GONE);
        } else if (materials.isLock()) {
            holder.vipMask.setVisibility(View.GONE);
            holder.proMask.setVisibility(View.VISIBLE);
        } else {
            holder.vipMask.setVisibility(View.GONE);
            holder.proMask.setVisibility(View.GONE);
        }

        holder.vipMask.setVisibility(View.GONE);
        holder.proMask.setVisibility(View.GONE);
        holder.videoMaskLayout.setVisibility(View.GONE);
        holder.downloadLayout.setVisibility(View.GONE);
    }

    /**
     * Looks up the views of adapter_new_filter_list once per holder; videoMaskLayout is the one
     * view beyond those in CutoutMaterialAdapter's holder.
     */
    public static class StoreViewHolder extends RecyclerView.ViewHolder {

        public ImageView icon;

        public ImageView proMask;

        public ImageView vipMask;

        public LinearLayout videoMaskLayout;

        public RelativeLayout downloadLayout;

        public ImageView downloadIcon;

        public ProgressCircleView progressCircle;

        public TextView nameText;

        public ImageView selectIcon;

        public LinearLayout contentLayout;

        public StoreViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.filter_icon);
            proMask = (ImageView) itemView.findViewById(R.id.pro_mask);
            vipMask = (ImageView) itemView.findViewById(R.id.vip_mask);
            nameText = (TextView) itemView.findViewById(R.id.filter_name);
            selectIcon = (ImageView) itemView.findViewById(R.id.filter_select_icon);
            contentLayout = (LinearLayout) itemView.findViewById(R.id.content_layout);
            downloadLayout = (RelativeLayout) itemView.findViewById(R.id.filter_download_layout);
            downloadIcon = (ImageView) itemView.findViewById(R.id.filter_download_icon);
            progressCircle = (ProgressCircleView) itemView.findViewById(R.id.download_progress);
            videoMaskLayout = (LinearLayout) itemView.findViewById(R.id.video_mask_layout);
        }
    }

    /**
     * Receives the tapped bean, its position, the eraserEvent flag, and the adapter that raised
     * the tap.
     */
    public interface OnFilterClickListener {
        void onItemClick(DbStoreBean bean, int position, boolean eraserEvent, StoreFilterAdapter adapter);
    }
}
