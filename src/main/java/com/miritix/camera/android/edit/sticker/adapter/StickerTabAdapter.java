/*
 * Drives the sticker tab strip. Position 0 is a fixed recent tab, and positions 1 and up map to
 * items index position - 1, each item being a StickerEntity or a DbStoreBean. Installed items get
 * their tab icon from StickerCacheManager, matched by a cache key held in the view holder, while
 * store items that are not installed load their tab image from a URL with Glide. Each tab can also
 * show a VIP mask or a video-lock mask, and the selected tab gets a highlight background. The
 * selection starts at 1, the first real item.
 */
package com.miritix.camera.android.edit.sticker.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.miritix.camera.android.database.sticker.StickerEntity;
import com.miritix.camera.android.database.store.DbStoreBean;
import com.miritix.camera.android.edit.sticker.decode.StickerCacheManager;
import com.miritix.camera.android.edit.sticker.util.StickerUtils;
import com.miritix.camera.android.edit.util.ImageTarget;
import com.miritix.camera.android.util.FacebookUtil;
import com.miritix.camera.android.vip.util.VipUtil;
import com.bumptech.glide.Glide;
import com.sq.magic.camera.R;

import java.util.List;

public class StickerTabAdapter extends RecyclerView.Adapter {

    public Context context;
    public List<Object> items;
    public int selected;
    public StickerCacheManager cacheManager;
    public View.OnClickListener onClickListener;

    public StickerTabAdapter(Context context, View.OnClickListener onClick) {
        this.context = context;
        selected = 1;
        onClickListener = onClick;
    }

    public int getSelectedPosition() {
        return selected;
    }

    @Override
    public int getItemCount() {
        // Even with no items the recent tab is still listed, so the count is never below 1.
        if (items == null) {
            return 1;
        }
        return items.size() + 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        StickerTabViewHolder viewHolder = (StickerTabViewHolder) holder;
        if (position == 0) {
            // Clears any earlier key and pending Glide load, since a recycled holder may still be
            // waiting on a previous item's icon.
            viewHolder.clear();
            viewHolder.iconView.setImageResource(R.mipmap.edit_sticker_recent);
            viewHolder.vipMask.setVisibility(View.GONE);
            viewHolder.lockMask.setVisibility(View.GONE);
            // A null tag lets the click listener tell the recent tab apart from item tabs, which
            // carry their item.
            viewHolder.itemView.setTag(null);
            viewHolder.itemView.setOnClickListener(onClickListener);
            if (position == selected) {
                viewHolder.setSelected(true);
            } else {
                viewHolder.setSelected(false);
            }
            return;
        }
        // Shifts by one for the recent tab: adapter position 3 reads items index 2.
        Object o = items.get(position - 1);
        viewHolder.itemView.setTag(o);
        viewHolder.itemView.setOnClickListener(onClickListener);
        if (position == selected) {
            viewHolder.setSelected(true);
        } else {
            viewHolder.setSelected(false);
        }
        // For installed items bind records the key before loadTabIcon runs, and the icon is
        // blanked first so a recycled cell does not briefly show another tab's image.
        if (StickerUtils.isInstalled(o)) {
            viewHolder.clear();
            updateMasks(viewHolder, o);
            viewHolder.bind(o);
            if (o instanceof DbStoreBean) {
                DbStoreBean bean = (DbStoreBean) o;
                viewHolder.iconView.setImageDrawable(null);
                StickerEntity entity = bean.getLocalStickerBean();
                cacheManager.loadTabIcon(viewHolder, entity.getCachedSticker().getTabName(), entity.getPackageName(), entity.getCachedSticker().getResources());
            } else if (o instanceof StickerEntity) {
                StickerEntity entity = (StickerEntity) o;
                viewHolder.iconView.setImageDrawable(null);
                cacheManager.loadTabIcon(viewHolder, entity.getCachedSticker().getTabName(), entity.getPackageName(), entity.getCachedSticker().getResources());
            }
        } else if (o instanceof DbStoreBean) {
            DbStoreBean bean = (DbStoreBean) o;
            viewHolder.clear();
            viewHolder.iconView.setImageDrawable(null);
            Glide.with(context)
                    .load(bean.getTabUrl())
                    .into(viewHolder.iconView);
            updateMasks(viewHolder, bean);
        }
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.sticker_tab_item, null);
        return new StickerTabViewHolder(view);
    }

    public void setItems(List<Object> items) {
        this.items = items;
    }

    public void setCacheManager(StickerCacheManager cacheManager) {
        this.cacheManager = cacheManager;
    }

    public void setSelected(int selected) {
        // Refreshes both the old and the new position so the highlight moves off one tab and onto
        // the other.
        notifyItemChanged(this.selected);
        this.selected = selected;
        notifyItemChanged(selected);
    }

    public void select(Object o) {
        // The +1 skips the recent tab; an unknown item gives indexOf -1, which becomes 0 and
        // selects the recent tab.
        setSelected(items.indexOf(o) + 1);
    }

    public final void updateMasks(StickerTabViewHolder viewHolder, Object o) {
        // Items of other types keep the empty time.
        String time = "";
        if (o instanceof DbStoreBean) {
            DbStoreBean bean = (DbStoreBean) o;
            time = bean.getWatchVideoTime();
        } else if (o instanceof StickerEntity) {
            StickerEntity bean = (StickerEntity) o;
            time = bean.getWatchVideoTime();
        }
        // Masks are chosen in order: VIP users see none, an item for which StickerUtils.isNeedPay2
        // is true shows the VIP mask, a locked item whose video unlock has expired shows the lock
        // mask, and anything else shows none.
        if (VipUtil.isVip()) {
            viewHolder.vipMask.setVisibility(View.GONE);
            viewHolder.lockMask.setVisibility(View.GONE);
        } else if (StickerUtils.isNeedPay2(o)) {
            viewHolder.vipMask.setVisibility(View.VISIBLE);
            viewHolder.lockMask.setVisibility(View.GONE);
        } else if (StickerUtils.isLocked(o) && FacebookUtil.isUnlockExpired(time)) {
            viewHolder.vipMask.setVisibility(View.GONE);
            viewHolder.lockMask.setVisibility(View.VISIBLE);
        } else {
            viewHolder.vipMask.setVisibility(View.GONE);
            viewHolder.lockMask.setVisibility(View.GONE);
        }
    }

    public class StickerTabViewHolder extends RecyclerView.ViewHolder implements ImageTarget {

        public ImageView iconView;
        public ImageView vipMask;
        public View lockMask;
        public String cacheKey;

        public StickerTabViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.icon);
            vipMask = itemView.findViewById(R.id.vip_mask);
            lockMask = itemView.findViewById(R.id.lock_video_mask);
        }

        /**
         * Records the cache key that loadTabIcon results must match; both item types key on the
         * cached theme's tab name and the package name, and any other object drops the key.
         */
        public void bind(Object o) {
            if (o instanceof StickerEntity) {
                StickerEntity entity = (StickerEntity) o;
                cacheKey = cacheManager.getCacheKey(entity.getCachedSticker().getTabName(), entity.getPackageName());
            } else if (o instanceof DbStoreBean) {
                DbStoreBean bean = (DbStoreBean) o;
                StickerEntity entity = bean.getLocalStickerBean();
                cacheKey = cacheManager.getCacheKey(entity.getCachedSticker().getTabName(), entity.getPackageName());
            } else {
                clear();
            }
        }

        @Override
        public boolean assignTo(String key) {
            // Only a result whose key equals the current binding is drawn; after clear, no result
            // is.
            return cacheKey != null && cacheKey.equals(key);
        }

        @Override
        public void setImageBitmap(Bitmap bitmap) {
            iconView.setImageBitmap(bitmap);
        }

        public void clear() {
            cacheKey = null;
            // Stops any tab URL load still pending for an earlier binding.
            Glide.with(context).clear(iconView);
        }

        public void setSelected(boolean selected) {
            if (selected) {
                iconView.setBackgroundResource(R.color.edit_sticker_tab_selected_bg);
            } else {
                iconView.setBackgroundResource(R.color.transparent);
            }
        }
    }
}
