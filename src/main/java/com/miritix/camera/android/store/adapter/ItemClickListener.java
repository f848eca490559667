/*
 * Handles a tap on a filter row's button. It chooses among applying, downloading, opening the
 * subscribe screen, or showing an ad that unlocks the entry, based on install state, VIP status,
 * payment need and lock expiry.
 */
package com.miritix.camera.android.store.adapter;

import android.view.View;

import com.miritix.camera.android.database.store.DbStoreBean;
import com.miritix.camera.android.download.ResourceDownloader;
import com.miritix.camera.android.subscribe.ui.SubscribeActivity;
import com.miritix.camera.android.util.FacebookUtil;
import com.miritix.camera.android.vip.util.VipUtil;

public class ItemClickListener implements View.OnClickListener {
    /**
     * The fields are package-visible so that DownloadAdCallback and UnlockAdCallback can read the
     * bean, adapter and row.
     */
    final DbStoreBean bean;
    final FilterDetailAdapter adapter;
    final FilterDetailAdapter.StoreItemViewHolder item;

    public ItemClickListener(FilterDetailAdapter adapter, DbStoreBean bean, FilterDetailAdapter.StoreItemViewHolder item) {
        this.adapter = adapter;
        this.bean = bean;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // 如果已经安装，则判断是否需要观看广告（即使观看过广告了，但是过期了
        if (bean.isInstall()) {
            // Installed but locked with an expired unlock: an ad must be watched first, and
            // UnlockAdCallback hides the video mask afterwards.
            if (bean.isLock() && FacebookUtil.isUnlockExpired(bean.getWatchVideoTime())) {
                // Without an ad view the tap does nothing.
                if (adapter.getAdView(adapter) != null) {
                    adapter.getAdView(adapter).openAd(adapter.getActivity(adapter), bean, new UnlockAdCallback(ItemClickListener.this));
                }
            } else {
                // 如果没有的话，则直接应用
                adapter.startDownloadFor(adapter, bean);
            }
        }

        // 没有安装
        else {
            // VIP用户不需要看广告，直接安装
            if (VipUtil.isVip()) {
                // VIP users download without an ad; the row then follows the progress from its
                // registered listener.
                ResourceDownloader.getInstance().startStoreDownload(bean, null);
            }
            // 需要付费购买
            else if (bean.isNeedPay()) {
                // Non-VIP users on paid entries go to SubscribeActivity, with 4 as its argument.
                SubscribeActivity.startActivity(adapter.getActivity(adapter), 4);
            }
            // 需要观看广告解锁
            else if (bean.isLock()) {
                if (adapter.getAdView(adapter) != null) {
                    // Locked entries start downloading only once DownloadAdCallback receives a
                    // true result.
                    adapter.getAdView(adapter).openAd(adapter.getActivity(adapter), bean, new DownloadAdCallback(ItemClickListener.this));
                }
            } else {
                // Free entries show 0% at once, before the downloader reports any progress.
                adapter.updateButtonStateFor(adapter, 0, item, bean);
                ResourceDownloader.getInstance().startStoreDownload(bean, null);
            }
        }
    }
}
