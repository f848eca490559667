/*
 * Shows a grid of remote sticker preview images from a URL array. Each cell is made square and
 * sized so that four cells and five 13 dp gaps fill the screen width. Glide loads each URL with
 * rounded corners and a decode size matching the cell.
 */
package com.miritix.camera.android.store.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.util.DensityUtil;
import com.miritix.camera.android.util.ScreenUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.sq.magic.camera.R;

public class StickerDetailAdapter extends RecyclerView.Adapter {
    /**
     * Computed once when the class loads, using the application context to convert 13 dp to
     * pixels.
     */
    public static final int itemMargin = DensityUtil.dpToPx(CameraApp.getApplication(), 13);
    public final Context context;
    public String[] urls;
	/**
	 * Cell side in pixels. For example, a 1080 px screen with a 39 px margin gives (1080 − 195) /
	 * 4 = 221, since integer division drops the fraction.
	 */
	public final int itemSize;

    public StickerDetailAdapter(Context context, String[] urls) {
        this.context = context;
        this.urls = urls;
		// four columns separated by five margins
		itemSize = (ScreenUtil.screenWidth - itemMargin * 5) / 4;
    }

    @Override
    public int getItemCount() {
        // urls must be non-null; each entry becomes one cell.
        return urls.length;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        StickerViewHolder viewHolder = (StickerViewHolder) holder;
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewHolder.iconView
                .getLayoutParams();
		// The icon is forced square at the computed size on every bind, and the layout params must
		// be LinearLayout params, or the cast throws.
		params.width = params.height = itemSize;
		viewHolder.iconView.setLayoutParams(params);
        String url = urls[position];
		// The override makes Glide decode at the cell's pixel size, and the 12 dp corner radius is
		// converted for the current screen.
		RequestOptions requestOptions = RequestOptions.bitmapTransform(new RoundedCorners(DensityUtil.dpToPx(CameraApp.getApplication(), 12))).override(itemSize, itemSize);
        RequestBuilder<Drawable> drawable = Glide.with(context).load(url);
        drawable.apply(requestOptions);
        drawable.into(viewHolder.iconView);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        View v = LayoutInflater.from(context).inflate(R.layout.adapter_sticker_detail_layout,
                parent, false);
        return new StickerViewHolder(v);
    }

    /**
     * Holds the preview ImageView found by R.id.icon, so binds skip the view lookup.
     */
    public class StickerViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;

        public StickerViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.icon);
        }
    }
}
