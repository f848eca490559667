/*
 * Shows cutout templates as square, rounded cover images and opens the compound screen when a
 * cover is tapped. setItems swaps the list and the tab index together and rebinds everything. Each
 * bind sizes the image to a square derived from the screen width, loads the cover with Glide, and
 * attaches a click listener. That listener logs an event, then picks one of two launch methods
 * depending on CutoutTemplateActivity.isPreResult.
 */
package com.miritix.camera.android.cutout.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.miritix.camera.android.analytics.EventTracker;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.cutout.ui.CutoutCompoundActivity;
import com.miritix.camera.android.cutout.ui.CutoutTemplateActivity;
import com.miritix.camera.android.database.cutout.CutoutBean;
import com.miritix.camera.android.util.DensityUtil;
import com.miritix.camera.android.util.ScreenUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.sq.magic.camera.R;

import java.util.List;

public class CutoutCoverAdapter extends RecyclerView.Adapter<CutoutCoverAdapter.CoverViewHolder> {

    public Activity activity;

    public List<CutoutBean> items;

    /**
     * Side length in pixels of every cover square, fixed once in the constructor.
     */
    public final int itemSize;

    public static final int itemSpacing = DensityUtil.dpToPx(CameraApp.getApplication(), 13);

    /**
     * Index of the tab this list was set for; passed unchanged with each click.
     */
    public int tabPosition;

    public CutoutCoverAdapter(Activity activity) {
        this.activity = activity;
        // Two columns share the screen width minus three spacings; e.g. a 1080px screen with 39px
        // spacing gives (1080 - 117) / 2 = 481.5, truncated to 481.
        itemSize = (int) (1f * (ScreenUtil.screenWidth - itemSpacing * 3) / 2);
    }

    @Override
    public int getItemCount() {
        // Returns 0 until setItems is called, because items starts null.
        return items == null ? 0 : items.size();
    }

    public void setItems(List<CutoutBean> items, int tabPosition) {
        this.items = items;
        this.tabPosition = tabPosition;
        notifyDataSetChanged();
    }

    public static class CoverViewHolder extends RecyclerView.ViewHolder {

        public ImageView coverImage;

        public CoverViewHolder(View itemView) {
            super(itemView);
            coverImage = (ImageView) itemView.findViewById(R.id.cutout_cover_img);
        }

    }

    @NonNull
    @Override
    public CoverViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.cutout_material_list_item_layout, parent, false);
        return new CoverViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CoverViewHolder holder, final int position) {
        // Bind is only reached when items is non-null, since getItemCount reports 0 for a null
        // list.
        final CutoutBean bean = items.get(position);
        // The cast requires the image's parent in cutout_cover_img's layout to be a
        // RelativeLayout; any other parent throws ClassCastException.
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.coverImage.getLayoutParams();
        layoutParams.width = itemSize;
        layoutParams.height = itemSize;
        holder.coverImage.setLayoutParams(layoutParams);
        // A null entry still gets the square sizing but no listener and no image load.
        if (bean != null) {
            holder.coverImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventTracker.trackEventLabel(activity, "CutoutTabCli", bean.getName());
                    // When isPreResult is set, the launch also carries the stored
                    // mCutoutResultPath; both paths pass the bound position and tabPosition.
                    if (CutoutTemplateActivity.isPreResult) {
                        CutoutCompoundActivity.startCutoutResultActivity(activity, bean.getPath(), bean.getName(), position, tabPosition, 10002, CutoutTemplateActivity.mCutoutResultPath);
                    } else {
                        CutoutCompoundActivity.startCutoutForResultActivity(activity, bean.getPath(), bean.getName(), position, tabPosition, 10002);
                    }
                }
            });
            // The placeholder shows while loading, and override decodes at itemSize so the bitmap
            // matches the square set above.
            RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(DensityUtil.dpToPx(CameraApp.getApplication(), 12))).placeholder(R.drawable.store_default);
            options = options.override(itemSize, itemSize);
            Glide.with(activity).load(bean.getCover()).apply(options).into(holder.coverImage);
        }
    }
}
