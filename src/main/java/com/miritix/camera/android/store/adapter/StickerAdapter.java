/*
 * Lists downloaded normal stickers in a RecyclerView for managing, selecting, reordering, deleting
 * and unlocking. Each icon is decoded from the sticker theme's own resources, looked up by icon
 * name in the bean's package, then rounded and cached in bitmapCache by package name. Selection
 * toggles fill selectedItems, which deleteItems consumes to remove rows, zip files and list
 * entries. refreshData broadcasts a normal-sticker re-sort after edits. updateBadge and the row
 * click share the locked-and-expired test.
 */
package com.miritix.camera.android.store.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.miritix.camera.android.ad.util.AdDismissCallback;
import com.miritix.camera.android.ad.view.ResourceLockDialog;
import com.miritix.camera.android.analytics.EventTracker;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.database.ResourceDatabase;
import com.miritix.camera.android.database.sticker.StickerEntity;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.edit.source.sticker.StickerTheme;
import com.miritix.camera.android.store.ResourceBroadcasts;
import com.miritix.camera.android.store.util.StoreUtil;
import com.miritix.camera.android.util.BitmapUtil;
import com.miritix.camera.android.util.FacebookUtil;
import com.miritix.camera.android.util.FileUtils;
import com.miritix.camera.android.vip.util.VipUtil;
import com.sq.magic.camera.R;

import java.util.ArrayList;

public class StickerAdapter extends LocalResourceAdapter<StickerEntity> {
    /**
     * A single unlock dialog is shared by all rows of this adapter.
     */
    public final ResourceLockDialog adView;

    public StickerAdapter(Context context, ArrayList<StickerEntity> list) {
        super(context, list);
        adView = new ResourceLockDialog(context);
    }

    /**
     * Exchanges the order indices of the two stickers. For example, 1 and 6 become 6 and 1, while
     * their positions in items stay the same.
     */
    @Override
    public void onItemSwapped(int start, int end) {
        // Positions at or past the end of items leave everything untouched.
        if (start >= items.size() || end >= items.size()) {
            return;
        }
        StickerEntity bean1 = items.get(start);
        StickerEntity bean2 = items.get(end);
        int orderTmp = bean1.getOrderIndex();
        bean1.setOrderIndex(bean2.getOrderIndex());
        bean2.setOrderIndex(orderTmp);
        // Both changed beans are written in one updateAll call, passed as an explicit array.
        ResourceDatabase.getInstance(activity).stickerDao().updateAll(new StickerEntity[]{bean1, bean2});
    }

    /**
     * For each selected sticker this deletes its database row, broadcasts the deletion, removes
     * its zip and logs an event with the normal sticker type value.
     */
    @Override
    public void deleteItems() {
        for (StickerEntity b : selectedItems) {
            ResourceDatabase.getInstance(activity).stickerDao().delete(b);
            ResourceBroadcasts.sendResourceDelete(activity, b.getPackageName());
            FileUtils.deleteFile(b.getZipPath());
            EventTracker.trackEventValue(activity, "DownloadManageDeleteCli",
                    b.getPackageName(), "" + ResourceType.NORMAL_STICKER.getValue());
        }
        // removeAll reads selectedItems, so clearing must come afterwards.
        items.removeAll(selectedItems);
        selectedItems.clear();
        // The selection is empty now, so this resets the delete button to its no-selection look.
        localView.resetDeleteBtnBg(selectedItems.size() > 0);
        notifyDataSetChanged();
    }

    @Override
    public void refreshData() {
        // Broadcasts a re-sort only when there were changes; clearing both flags keeps later calls
        // from re-sending.
        if (getModified() || deleted) {
            ResourceBroadcasts.sendSortResource(activity, ResourceType.NORMAL_STICKER.getValue());
            modified = false;
            deleted = false;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final LocalViewHolder viewHolder = (LocalViewHolder) holder;
        final StickerEntity bean = items.get(position);
        updateBadge(viewHolder, bean);
        // Cached icons are keyed by package name so each theme's resources are decoded once.
        RoundedBitmapDrawable roundDrawable = bitmapCache.get(bean.getPackageName());
        if (roundDrawable == null) {
            // With no cached theme, or if decoding returns null, nothing is cached and the icon is
            // cleared below.
            StickerTheme theme = bean.getCachedSticker();
            if (theme != null) {
                // The icon drawable is found by name under the "drawable" type in the bean's own
                // package, inside the theme's Resources.
                Bitmap picture = BitmapFactory.decodeResource(theme.getResources(), theme.getResources().getIdentifier(theme.getIconName(), "drawable", bean.getPackageName()));
                if (picture != null) {
                    roundDrawable = BitmapUtil.createRoundedDrawable(CameraApp.getApplication(), picture, 6);
                    bitmapCache.put(bean.getPackageName(), roundDrawable);
                }
            }
        }
        // Setting a possibly null drawable clears leftovers from a recycled holder.
        viewHolder.icon.setImageDrawable(roundDrawable);
        viewHolder.nameText.setText(bean.getName());
        // Selection look is recomputed on every bind because holders are reused.
        viewHolder.selectImage.setImageResource(selectedItems.contains(bean) ? R.mipmap.local_select : R.mipmap.local_unselect);
        // Toggles membership, updates the image in place and refreshes the delete button look from
        // the remaining selection size.
        viewHolder.selectImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedItems.contains(bean)) {
                    selectedItems.remove(bean);
                    viewHolder.selectImage.setImageResource(R.mipmap.local_unselect);
                } else {
                    selectedItems.add(bean);
                    viewHolder.selectImage.setImageResource(R.mipmap.local_select);
                }
                localView.resetDeleteBtnBg(selectedItems.size() > 0);
            }
        });
        viewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // locked resources are unlocked through the ad dialog, all others open the store
                if (!VipUtil.isVip() && bean.isLocked() && bean != null && FacebookUtil.isUnlockExpired(bean.getWatchVideoTime())) {
                    // Reached only for non-VIP users whose sticker is locked and whose unlock has
                    // expired.
                    if (adView != null) {
                        adView.openAd(activity, bean, new AdDismissCallback() {
                            @Override
                            public void onResult(boolean isWatch) {
                                // Stores the current time plus FacebookUtil.timeOffset as the
                                // watch time on the bean and in the database, for either value of
                                // isWatch.
                                bean.setWatchVideoTime("" + (System.currentTimeMillis() + FacebookUtil.timeOffset));
                                ResourceDatabase.getInstance(CameraApp.getApplication()).stickerDao().updateWatchVideoTime
                                        ("" + (System.currentTimeMillis() + FacebookUtil.timeOffset), bean.getPackageName());
                                viewHolder.vipMask.setVisibility(View.GONE);
                                // Broadcasts a download-finish event by package name after hiding
                                // the badge.
                                ResourceBroadcasts.sendDownloadFinish(CameraApp.getApplication(), bean.getPackageName());
                            }
                        });
                    }
                } else
                    StoreUtil.openStore(activity, activity.getStoreEntrance(), bean.getPackageName());
            }
        });
    }

    /**
     * Badge order: VIP users see none, VIP resources get vip_12, locked stickers with an expired
     * unlock get pro_10, and all others are hidden. Each branch sets visibility so a recycled
     * holder is reset.
     */
    public final void updateBadge(LocalViewHolder viewHolder, StickerEntity bean) {
        if (VipUtil.isVip()) {
            viewHolder.vipMask.setVisibility(View.GONE);
            return;
        }
        if (bean.isVipResource()) {
            viewHolder.vipMask.setVisibility(View.VISIBLE);
            viewHolder.vipMask.setImageResource(R.mipmap.vip_12);
        } else if (bean.isLocked() && FacebookUtil.isUnlockExpired(bean.getWatchVideoTime())) {
            viewHolder.vipMask.setVisibility(View.VISIBLE);
            viewHolder.vipMask.setImageResource(R.mipmap.pro_10);
        } else {
            viewHolder.vipMask.setVisibility(View.GONE);
        }
    }
}
