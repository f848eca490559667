/*
 * Binds one sticker page to a grid. Each cell asks the current StickerSource for the name, package
 * and Resources at its position, then asks StickerCacheManager to load the image. Each view holder
 * records the cache key of its current binding, so through assignTo a result meant for an earlier
 * binding of a recycled cell is rejected. setCacheManager must be called before any cell is bound,
 * and setSource before binding; with no source the grid is empty.
 */
package com.miritix.camera.android.edit.sticker.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.miritix.camera.android.edit.source.sticker.StickerPackage;
import com.miritix.camera.android.edit.source.sticker.StickerSource;
import com.miritix.camera.android.edit.sticker.decode.StickerCacheManager;
import com.miritix.camera.android.edit.util.ImageTarget;
import com.sq.magic.camera.R;

public class StickerAdapter extends RecyclerView.Adapter {

    public Context context;
    public StickerSource source;
    public StickerCacheManager cacheManager;
    public View.OnClickListener onClickListener;

    public StickerAdapter(Context context, View.OnClickListener onClick) {
        this.context = context;
        onClickListener = onClick;
    }

    @Override
    public int getItemCount() {
        if (source == null) {
            return 0;
        }
        return source.getCount();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        StickerItemViewHolder viewHolder = (StickerItemViewHolder) holder;
        String packageName, name;
        Resources logoResources;
        packageName = source.getPackageName(position);
        logoResources = source.getResources(position);
        name = source.getName(position);
        // The expected cache key is recorded before the load starts, so the delivered bitmap is
        // matched against this binding and not an earlier one.
        viewHolder.bind(name, packageName);
        // The clicked view carries a StickerPackage as its tag, so the shared click listener can
        // tell which sticker was tapped without knowing the position.
        viewHolder.iconView.setTag(new StickerPackage(name, packageName, logoResources));
        viewHolder.iconView.setOnClickListener(onClickListener);
        cacheManager.loadSticker(viewHolder, name, packageName, logoResources);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.sticker_item, null);
        return new StickerItemViewHolder(view);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they identify slots rather than stickers.
        return position;
    }

    public void setSource(StickerSource source) {
        this.source = source;
    }

    public void setCacheManager(StickerCacheManager cacheManager) {
        this.cacheManager = cacheManager;
    }

    public class StickerItemViewHolder extends RecyclerView.ViewHolder implements ImageTarget {

        public ImageView iconView;
        public String cacheKey;

        public StickerItemViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.icon);
        }

        public void bind(String name, String packageName) {
            cacheKey = cacheManager.getCacheKey(name, packageName);
        }

        @Override
        public boolean assignTo(String key) {
            // Accepts a loaded bitmap only if its key matches the current binding; a null key
            // rejects every result.
            return cacheKey != null && cacheKey.equals(key);
        }

        @Override
        public void setImageBitmap(Bitmap bitmap) {
            iconView.setImageBitmap(bitmap);
        }
    }
}
