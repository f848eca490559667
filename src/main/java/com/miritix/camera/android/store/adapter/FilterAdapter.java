/*
 * Lists downloaded filters in a RecyclerView for managing, selecting, reordering, deleting and
 * unlocking. Filter icons are loaded from each filter's zip through FilterPluginLoader, rounded,
 * and kept in the inherited bitmapCache keyed by package name, so later binds skip the load.
 * Selection toggles fill selectedItems, which deleteItems uses to remove rows, zip files and list
 * entries. refreshData broadcasts a filter re-sort once changes were made. updateBadge and the row
 * click share the locked-and-expired test, so a filter showing the pro badge opens the unlock
 * dialog.
 */
package com.miritix.camera.android.store.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.miritix.camera.android.ad.util.AdDismissCallback;
import com.miritix.camera.android.ad.view.ResourceLockDialog;
import com.miritix.camera.android.analytics.EventTracker;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.database.ResourceDatabase;
import com.miritix.camera.android.database.filter.FilterBean;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.edit.filter.utils.FilterPluginLoader;
import com.miritix.camera.android.store.ResourceBroadcasts;
import com.miritix.camera.android.store.util.StoreUtil;
import com.miritix.camera.android.util.BitmapUtil;
import com.miritix.camera.android.util.FacebookUtil;
import com.miritix.camera.android.util.FileUtils;
import com.miritix.camera.android.vip.util.VipUtil;
import com.sq.magic.camera.R;

import java.util.ArrayList;

public class FilterAdapter extends LocalResourceAdapter<FilterBean> {
    /**
     * One unlock dialog per adapter, reused by all row click handlers.
     */
    public final ResourceLockDialog adView;

    public FilterAdapter(Context context, ArrayList<FilterBean> list) {
        super(context, list);
        adView = new ResourceLockDialog(context);
    }

    /**
     * Exchanges the two beans' order indices. For example, order values 4 and 9 become 9 and 4,
     * while the items list itself keeps its order.
     */
    @Override
    public void onItemSwapped(int start, int end) {
        // Any position at or beyond items.size() skips the swap entirely, including the database
        // write.
        if (start >= items.size() || end >= items.size()) {
            return;
        }
        FilterBean bean1 = items.get(start);
        FilterBean bean2 = items.get(end);
        int orderTmp = bean1.getOrderIndex();
        bean1.setOrderIndex(bean2.getOrderIndex());
        bean2.setOrderIndex(orderTmp);
        // Persists both beans so the exchanged order survives a reload.
        ResourceDatabase.getInstance(activity).filterDao().updateAll(bean1, bean2);
    }

    /**
     * For each selected filter this removes its database row, broadcasts the deletion, deletes the
     * zip it was loaded from and logs an event with the filter type value.
     */
    @Override
    public void deleteItems() {
        for (FilterBean b : selectedItems) {
            ResourceDatabase.getInstance(activity).filterDao().delete(b);
            ResourceBroadcasts.sendResourceDelete(activity, b.getPackageName());
            FileUtils.deleteFile(b.getZipPath());
            EventTracker.trackEventValue(activity, "DownloadManageDeleteCli",
                    b.getPackageName(), "" + ResourceType.FILTER.getValue());
        }
        // removeAll needs selectedItems intact, so the clear comes after it.
        items.removeAll(selectedItems);
        selectedItems.clear();
        // The selection is empty at this point, so the delete button is reset to its no-selection
        // look.
        localView.resetDeleteBtnBg(selectedItems.size() > 0);
        notifyDataSetChanged();
    }

    @Override
    public void refreshData() {
        // The broadcast goes out only when there were edits or deletions, and both flags reset so
        // repeated calls stay quiet.
        if (getModified() || deleted) {
            ResourceBroadcasts.sendSortResource(activity, ResourceType.FILTER.getValue());
            modified = false;
            deleted = false;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final LocalViewHolder viewHolder = (LocalViewHolder) holder;
        final FilterBean bean = items.get(position);
        // The cache lookup by package name avoids reopening the zip on every bind.
        RoundedBitmapDrawable roundDrawable = bitmapCache.get(bean.getPackageName());
        if (roundDrawable == null) {
            // If the loader returns null, nothing is cached, so the load is tried again on the
            // next bind.
            Drawable drawable = FilterPluginLoader.loadDrawable(activity, bean.getZipPath(), bean.getPackageName());
            if (drawable != null) {
                // The loader's drawable must be a BitmapDrawable, or this cast throws
                // ClassCastException.
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                // Corner radius 6 is passed to BitmapUtil together with the application context.
                roundDrawable = BitmapUtil.createRoundedDrawable(CameraApp.getApplication(), bitmap, 6);
                bitmapCache.put(bean.getPackageName(), roundDrawable);
            }
        }
        updateBadge(viewHolder, bean);
        // A null drawable clears the icon, so a recycled holder does not keep another filter's
        // image.
        viewHolder.icon.setImageDrawable(roundDrawable);
        viewHolder.nameText.setText(bean.getName());
        // Selection look is re-derived on every bind since holders are reused.
        viewHolder.selectImage.setImageResource(selectedItems.contains(bean) ? R.mipmap.local_select : R.mipmap.local_unselect);
        // Toggles the bean's membership and updates the image directly; the delete button follows
        // whether any selection remains.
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
        // The store path passes only the entrance and package name, with no download URL flag.
        viewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // locked resources are unlocked through the ad dialog, all others open the store
                if (!VipUtil.isVip() && bean.isLock() && bean != null && FacebookUtil.isUnlockExpired(bean.getWatchVideoTime())) {
                    // Reached only for non-VIP users whose filter isLock and whose unlock has
                    // expired.
                    if (adView != null) {
                        adView.openAd(activity, bean, new AdDismissCallback() {
                            @Override
                            public void onResult(boolean isWatch) {
                                // Saves the current time plus FacebookUtil.timeOffset as the watch
                                // time, on the bean and by package name in the database, for
                                // either value of isWatch.
                                bean.setWatchVideoTime("" + (System.currentTimeMillis() + FacebookUtil.timeOffset));
                                ResourceDatabase.getInstance(CameraApp.getApplication()).filterDao().updateWatchVideoTime
                                        ("" + (System.currentTimeMillis() + FacebookUtil.timeOffset), bean.getPackageName());
                                // Hides the badge immediately instead of waiting for a rebind.
                                viewHolder.vipMask.setVisibility(View.GONE);
                                ResourceBroadcasts.sendWatchVideoFinish(CameraApp.getApplication(), bean.getPackageName());
                            }
                        });
                    }
                } else
                    StoreUtil.openStore(activity, activity.getStoreEntrance(), bean.getPackageName());
            }
        });
    }

    /**
     * Badge order: VIP users never see one, a filter with isNeedPay gets vip_12, a locked filter
     * with an expired unlock gets pro_10, and all others are hidden. Each branch sets visibility
     * so recycled holders are reset.
     */
    public final void updateBadge(LocalViewHolder viewHolder, FilterBean bean) {
        if (VipUtil.isVip()) {
            viewHolder.vipMask.setVisibility(View.GONE);
            return;
        }
        if (bean.isNeedPay()) {
            viewHolder.vipMask.setVisibility(View.VISIBLE);
            viewHolder.vipMask.setImageResource(R.mipmap.vip_12);
        } else if (bean.isLock() && FacebookUtil.isUnlockExpired(bean.getWatchVideoTime())) {
            viewHolder.vipMask.setVisibility(View.VISIBLE);
            viewHolder.vipMask.setImageResource(R.mipmap.pro_10);
        } else {
            viewHolder.vipMask.setVisibility(View.GONE);
        }
    }
}
