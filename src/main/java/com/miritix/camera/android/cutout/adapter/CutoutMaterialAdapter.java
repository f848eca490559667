/*
 * Shows cutout materials in a selectable strip where the chosen item is lifted and shows a select
 * icon instead of its name. Selection state lives in selectedPosition, and previousPosition keeps
 * the one before it. A tap updates both fields, rebinds the old row, changes the tapped row's
 * views directly and reports the bean to the TemplateSelector. selectPosition sets the same state
 * from outside and redraws every row. Bind restores each row's lifted or resting state from
 * selectedPosition, so recycled rows match the current selection.
 */
package com.miritix.camera.android.cutout.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import com.miritix.camera.android.cutout.ui.CutoutCompoundActivity;
import com.miritix.camera.android.database.cutout.CutoutBean;
import com.miritix.camera.android.edit.ui.ProgressCircleView;
import com.miritix.camera.android.log.AppLogger;
import com.miritix.camera.android.util.DensityUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.sq.magic.camera.R;

import java.util.List;

public class CutoutMaterialAdapter extends RecyclerView.Adapter<CutoutMaterialAdapter.MaterialViewHolder> {

    public List<CutoutBean> materials;

    public Activity activity;

    /**
     * When this is 0, a tap on position 0 is reported with the flag set to true; any other
     * spanCount or position reports false.
     */
    public int spanCount;

    public CutoutCompoundActivity.TemplateSelector listener;

    /**
     * Also used as the upward lift distance of the selected row.
     */
    public final int cornerRadius = DensityUtil.dpToPx(CameraApp.getApplication(), 5);

    /**
     * -1 means nothing is selected, so no row matches and all rows bind unselected.
     */
    public int selectedPosition = -1;

    public int previousPosition = -1;

    public CutoutMaterialAdapter(Activity activity, int spanCount, CutoutCompoundActivity.TemplateSelector listener) {
        this.activity = activity;
        this.listener = listener;
        this.spanCount = spanCount;
    }

    @Override
    public int getItemCount() {
        return materials == null ? 0 : materials.size();
    }

    @NonNull
    @Override
    public MaterialViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.adapter_new_filter_list, parent, false);
        return new MaterialViewHolder(view);
    }

    /**
     * selectedPosition is kept as is, so the same index stays marked in the new list.
     */
    public void setMaterials(List<CutoutBean> materials) {
        this.materials = materials;
        notifyDataSetChanged();
    }

    /**
     * Unlike a tap, this redraws every row and calls no listener.
     */
    public void selectPosition(int position) {
        previousPosition = selectedPosition;
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public class MaterialViewHolder extends RecyclerView.ViewHolder {

        public ImageView icon;

        public ImageView proMask;

        public ImageView vipMask;

        public RelativeLayout downloadLayout;

        public ImageView downloadIcon;

        public ProgressCircleView progressCircle;

        public TextView nameText;

        public ImageView selectIcon;

        public LinearLayout contentLayout;

        public MaterialViewHolder(View itemView) {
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
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final MaterialViewHolder holder, final int position) {
        // Bind is only reached when materials is non-null, since getItemCount reports 0 for a null
        // list.
        final CutoutBean bean = materials.get(position);
        if (bean != null) {
            updateBadges(bean, holder);
            holder.nameText.setText(bean.getName());
            holder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // previousPosition must capture the old value before selectedPosition changes,
                    // so notifyItemChanged rebinds the old row into its resting state.
                    previousPosition = selectedPosition;
                    selectedPosition = position;
                    notifyItemChanged(previousPosition);
                    // The tapped row is updated in place rather than rebound, so its lift plays as
                    // a 150 ms animation instead of jumping.
                    holder.selectIcon.setVisibility(View.VISIBLE);
                    holder.nameText.setVisibility(View.GONE);

                    holder.contentLayout.animate().translationY(-cornerRadius).setDuration(150).start();
                    // e.g. with spanCount 0, position 0 sends true; with spanCount 3, position 0
                    // sends false.
                    if (spanCount == 0 && position == 0) {
                        listener.applySelection(bean, position, true, CutoutMaterialAdapter.this);
                    } else {
                        listener.applySelection(bean, position, false, CutoutMaterialAdapter.this);
                    }
                }
            });
            RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(DensityUtil.dpToPx(CameraApp.getApplication(), 5)));
            // An item with exactly this name gets a generated 640x640 bitmap filled with a single
            // parsed color instead of its cover image.
            if ("纯色".equals(bean.getName())) {
                Bitmap bitmap = Bitmap.createBitmap(640, 640, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.parseColor("#ffbf00"));
                Glide.with(activity).load(bitmap).apply(options).into(holder.icon);
            } else {
                Glide.with(activity).load(bean.getCover()).apply(options).into(holder.icon);
            }
            // The name and the select icon are mutually exclusive: the selected row shows only the
            // icon, every other row shows only the name.
            holder.nameText.setVisibility(position == selectedPosition ? View.GONE : View.VISIBLE);
            holder.selectIcon.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
            // The selected row is set straight to its lifted offset, so rebinding it does not
            // replay the lift. Other rows animate back to 0, which also lowers a recycled row that
            // was lifted before.
            if (selectedPosition == position) {
                holder.contentLayout.setTranslationY(-cornerRadius);
                AppLogger.logInfo("TAG", "-------setTranslationY----------:" + selectedPosition);
            } else {
                holder.contentLayout.animate().translationY(0).setDuration(150).start();
            }
        }
    }

    public final void updateBadges(CutoutBean materials, MaterialViewHolder holder) {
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
    }
}
