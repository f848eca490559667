/*
 * Lists downloaded AR sticker resources in a RecyclerView so they can be managed. Each row shows
 * an icon, a name, a selection toggle and a badge, and tapping the row either opens the ad unlock
 * dialog or opens the store. Toggles fill the inherited selectedItems collection, which
 * deleteItems consumes to remove database rows, bundle files and list entries. Drag swaps exchange
 * order indices and persist both beans at once. refreshData broadcasts a re-sort only after
 * something was modified or deleted. updateBadge and the row click both use the same
 * locked-and-expired test, so the badge and the click action agree.
 */
package com.miritix.camera.android.store.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.miritix.camera.android.ad.util.AdDismissCallback;
import com.miritix.camera.android.ad.view.ResourceLockDialog;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.database.ResourceDatabase;
import com.miritix.camera.android.database.arsticker.ArStickerBean;
import com.miritix.camera.android.database.arsticker.ArStickerManager;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.analytics.EventTracker;
import com.miritix.camera.android.store.ResourceBroadcasts;
import com.miritix.camera.android.store.util.StoreUtil;
import com.miritix.camera.android.util.DensityUtil;
import com.miritix.camera.android.util.FacebookUtil;
import com.miritix.camera.android.util.FileUtils;
import com.miritix.camera.android.vip.util.VipUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.sq.magic.camera.R;

import java.util.ArrayList;

/**
 * AR贴画适配器
 */

public class ArStickerAdapter extends LocalResourceAdapter<ArStickerBean> {
    /**
     * One unlock dialog is built per adapter and shared by every row's click handler.
     */
    public final ResourceLockDialog adView;

    public ArStickerAdapter(Context context, ArrayList<ArStickerBean> list) {
        super(context, list);
        adView = new ResourceLockDialog(context);
    }

    /**
     * Exchanges only the stored order indices of the two beans, not their places in items. For
     * example, beans at positions 2 and 5 with order indices 7 and 3 end up with 3 and 7.
     */
    @Override
    public void onItemSwapped(int start, int end) {
        // Any position at or past the end of items turns the swap into a no-op, with nothing
        // written to the database.
        if (start >= items.size() || end >= items.size()) {
            return;
        }
        ArStickerBean bean1 = items.get(start);
        ArStickerBean bean2 = items.get(end);
        int orderTmp = bean1.getOrderIndex();
        bean1.setOrderIndex(bean2.getOrderIndex());
        bean2.setOrderIndex(orderTmp);
        // Both changed beans are written back so the new order is still there when the list is
        // loaded again.
        ResourceDatabase.getInstance(activity).arStickerDao().updateAll(bean1, bean2);
    }

    /**
     * For each selected bean this removes its database row, deletes its bundle file, broadcasts
     * the deletion by package name and logs an analytics event tagged with the AR sticker type
     * value.
     */
    @Override
    public void deleteItems() {
        for (ArStickerBean b : selectedItems) {
            ResourceDatabase.getInstance(activity).arStickerDao().delete(b);
            FileUtils.deleteFile(b.getBundlePath());
            ResourceBroadcasts.sendResourceDelete(activity, b.getPackageName());
            EventTracker.trackEventValue(activity, "DownloadManageDeleteCli",
                    b.getPackageName(), "" + ResourceType.AR_STICKER.getValue());
        }
        // selectedItems is cleared only after removeAll has used it; clearing first would leave
        // every deleted bean in items.
        items.removeAll(selectedItems);
        selectedItems.clear();
        // The selection was just cleared, so this passes false and puts the delete button back
        // into its no-selection look.
        localView.resetDeleteBtnBg(selectedItems.size() > 0);
        notifyDataSetChanged();
    }

    @Override
    public void refreshData() {
        // Sends one sort broadcast per batch of changes; resetting both flags means a later call
        // with no new edits sends nothing.
        if (getModified() || deleted) {
            ResourceBroadcasts.sendSortResource(activity, ResourceType.AR_STICKER.getValue());
            modified = false;
            deleted = false;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final LocalViewHolder viewHolder = (LocalViewHolder) holder;
        final ArStickerBean bean = items.get(position);
        // The 6 dp corner radius is converted to pixels for the current screen, and the
        // placeholder shows while Glide loads.
        RequestOptions requestOptions = RequestOptions.bitmapTransform(new RoundedCorners(DensityUtil.dpToPx(CameraApp.getApplication(), 6))).placeholder(R.drawable.store_default);
        updateBadge(viewHolder, bean);
        // Icon source order: a local icon path wins; with no path and no URL, a built-in drawable
        // looked up by package name is used; otherwise the remote URL is loaded. If iconResIds has
        // no entry for the package, the icon view is left as it was.
        if (bean.getIconPath() != null) {
            RequestBuilder<Drawable> request = Glide.with(activity).load(bean.getIconPath());
            request.apply(requestOptions);
            request.into(viewHolder.icon);
        } else if (bean.getIconUrl() == null) {
            Integer iconId = ArStickerManager.iconResIds.get(bean.getPackageName());
            if (iconId != null) {
                viewHolder.icon.setImageResource(iconId);
            }
        } else {
            RequestBuilder<Drawable> request = Glide.with(activity).load(bean.getIconUrl());
            request.apply(requestOptions);
            request.into(viewHolder.icon);
        }
        viewHolder.nameText.setText(bean.getName());
        // Selection state is set again on every bind because holders are recycled across rows.
        viewHolder.selectImage.setImageResource(selectedItems.contains(bean) ? R.mipmap.local_select : R.mipmap.local_unselect);
        // Toggling updates the image in place without a rebind, and the delete button look follows
        // whether anything is still selected.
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
        // The store call passes 0 when the bean has no download URL and -10 when it has one, along
        // with the package name.
        viewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // locked resources are unlocked through the ad dialog, all others open the store
                if (!VipUtil.isVip() && bean.isLocked() && bean != null && FacebookUtil.isUnlockExpired(bean.getWatchVideoTime())) {
                    // The ad path is taken only for non-VIP users whose resource is locked and
                    // whose last unlock has expired according to FacebookUtil.isUnlockExpired.
                    if (adView != null) {
                        adView.openAd(activity, bean, new AdDismissCallback() {
                            @Override
                            public void onResult(boolean isWatch) {
                                // Runs for either value of isWatch. It stores the current time
                                // plus FacebookUtil.timeOffset as the watch time, both on the bean
                                // and by package name in the database, so the unlock test sees the
                                // fresh time.
                                bean.setWatchVideoTime("" + (System.currentTimeMillis() + FacebookUtil.timeOffset));
                                ResourceDatabase.getInstance(CameraApp.getApplication()).arStickerDao().updateWatchVideoTime
                                        ("" + (System.currentTimeMillis() + FacebookUtil.timeOffset), bean.getPackageName());
                                // Hides the badge at once instead of waiting for the next bind.
                                viewHolder.vipMask.setVisibility(View.GONE);
                                ResourceBroadcasts.sendWatchVideoFinish(CameraApp.getApplication(), bean.getPackageName());
                            }
                        });
                    }
                } else
                    StoreUtil.openStore(activity, activity.getStoreEntrance(), bean.getDownloadUrl() == null ? 0 : -10, bean.getPackageName());
            }
        });
    }

    /**
     * Badge precedence: a VIP user never sees a badge, then a VIP resource gets vip_12, then a
     * locked resource with an expired unlock gets pro_10, and anything else is hidden. Every
     * branch sets visibility explicitly so a recycled holder drops the previous row's badge.
     */
    public final void updateBadge(LocalViewHolder viewHolder, ArStickerBean bean) {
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
