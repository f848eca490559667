/*
 * Builds each row cell in code as a square ImageView, fills it with the item's preview through
 * Glide, and wires a click to the shared listener with that position's bean. imageUrlOf is a
 * separate static helper for screens that need the full picture rather than the thumbnail.
 */
package com.miritix.camera.android.editnew;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.miritix.camera.android.database.store.DbStoreBean;
import com.miritix.camera.android.util.DensityUtil;
import com.sq.magic.camera.R;

import java.util.List;

/**
 * A row of store items' previews for the one-tap compound screens (background, hair, frame); a
 * tap hands the item to the listener.
 */
public class StoreItemListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(DbStoreBean item);
    }

    private final Context context;
    private final List<DbStoreBean> items;
    private final OnItemClickListener listener;

    public StoreItemListAdapter(Context context, List<DbStoreBean> items, OnItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    /** The picture an item lays over or under the photo: its original, else its preview. */
    public static String imageUrlOf(DbStoreBean item) {
        // A null or empty origin URL falls back to the preview; TextUtils.isEmpty treats both
        // alike.
        return TextUtils.isEmpty(item.getOriginUrl()) ? item.getPreviewUrl() : item.getOriginUrl();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView icon = new ImageView(context);
        // A 72 dp square with a margin of an eighth of its size on each side; for example, a 216
        // px size gives 27 px margins, using integer division.
        int size = DensityUtil.dpToPx(context, 72);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        params.setMargins(size / 8, size / 8, size / 8, size / 8);
        icon.setLayoutParams(params);
        icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is created.
        return new RecyclerView.ViewHolder(icon) { };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final DbStoreBean item = items.get(position);
        ImageView icon = (ImageView) holder.itemView;
        // Glide cancels any earlier load into the same recycled view, so a fast scroll cannot
        // leave another item's image; the placeholder shows in the meantime.
        Glide.with(context).load(item.getPreviewUrl()).apply(RequestOptions.placeholderOf(R.drawable.img_default_bg)).into(icon);
        // The listener is set again on every bind, so a recycled cell reports its current item.
        icon.setOnClickListener(v -> listener.onItemClick(item));
    }

    @Override
    public int getItemCount() {
        // A null list shows an empty row.
        return items == null ? 0 : items.size();
    }
}
