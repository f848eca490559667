/*
 * Lists store resources, each with a square rounded preview, status badges and a download button,
 * optionally after a header row. Binding a row registers a download listener with
 * ResourceDownloader that feeds progress into updateButtonState, after removing the listener the
 * recycled holder carried before. Button taps go through ItemClickListener, which, depending on
 * install, VIP, paid and ad-lock state, applies the resource, starts a download, opens the
 * subscription screen or shows an ad whose callback records the watch time. StateChange updates a
 * bean by package name and redraws the whole list.
 */
package com.miritix.camera.android.store.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miritix.camera.android.ad.util.AdDismissCallback;
import com.miritix.camera.android.ad.view.ResourceLockDialog;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.database.ResourceDatabase;
import com.miritix.camera.android.database.store.DbStoreBean;
import com.miritix.camera.android.download.ActivityDownloadListener;
import com.miritix.camera.android.download.DownloadListener;
import com.miritix.camera.android.download.ResourceDownloader;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.log.AppLogger;
import com.miritix.camera.android.store.ResourceBroadcasts;
import com.miritix.camera.android.store.util.StoreItemListener;
import com.miritix.camera.android.store.util.StoreStateListener;
import com.miritix.camera.android.store.util.StoreUtil;
import com.miritix.camera.android.subscribe.ui.SubscribeActivity;
import com.miritix.camera.android.util.DensityUtil;
import com.miritix.camera.android.util.FacebookUtil;
import com.miritix.camera.android.util.ScreenUtil;
import com.miritix.camera.android.vip.util.VipUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.sq.magic.camera.R;

import java.util.List;

/**
 * 商店列表适配器
 */
public class StoreListAdapter extends RecyclerView.Adapter implements StoreStateListener {
    /**
     * Horizontal spacing in pixels, 13 dp converted for the application's density; three of them
     * are reserved across a row of two items.
     */
    public final static int margin = DensityUtil.dpToPx(CameraApp.getApplication(), 13);
    /**
     * Bound rows index straight into this list, the same instance the constructor received.
     */
    public List<DbStoreBean> stores;
    /**
     * Side length of each square preview, also used as the Glide decode size.
     */
    public final int itemWidth;


    /**
     * One dialog created per adapter and reused for every ad opened from a click.
     */
    public ResourceLockDialog adView;

    /**
     * Set through setHeaderView; while non-null it takes position 0 and shifts store rows down by
     * one.
     */
    public View headerView;
    public final Context context;
    /**
     * Receives icon taps through onItemClick and apply requests through onItemApply.
     */
    public StoreItemListener listener;

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    public StoreListAdapter(Context context, List<DbStoreBean> data, StoreItemListener listener) {
        this.context = context;
        stores = data;
        this.listener = listener;
        // Two items share the width left after three margins, e.g. (1080 - 3 * 39) / 2 = 481.5,
        // truncated to 481.
        itemWidth = (int) ((ScreenUtil.screenWidth - margin * 3) * 1.0f / 2);
        // Built up front so a click can open an ad without constructing the dialog then.
        adView = new ResourceLockDialog(context);
        AppLogger.logDebugWithTag("RecyclerViewSpacesIte", "imgeWidth : " + itemWidth);
    }

    @Override
    public int getItemCount() {
        // The header adds one row beyond the store count.
        if (headerView != null) {
            return stores.size() + 1;
        }
        return stores.size();
    }


    /**
     * The header row wraps the shared headerView; every other row inflates a store item.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 2 && headerView != null) {
            return new HeaderViewHolder(headerView);
        }
        // Inflated against the parent for layout params but not attached, leaving attachment to
        // RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_store_list_layout, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // Type 2 is used only for the header at position 0; onCreateViewHolder and
        // onBindViewHolder branch on it.
        if (position == 0 && headerView != null) {
            return 2;
        }
        return 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) != 2) {
            final ItemViewHolder viewHolder = (ItemViewHolder) holder;
            // With a header, position 1 maps to stores index 0.
            int pos = headerView != null ? position - 1 : position;
            // Sizing the icon container on each bind keeps recycled rows square at itemWidth.
            LinearLayout.LayoutParams iconParams = (LinearLayout.LayoutParams) viewHolder.iconLayout.getLayoutParams();
            iconParams.width = iconParams.height = itemWidth;
            viewHolder.iconLayout.setLayoutParams(iconParams);
            final DbStoreBean bean = stores.get(pos);
            viewHolder.nameText.setText(bean.getName());
            // The type comes from the package name and decides both the image URL and the type
            // passed when registering the download listener.
            ResourceType type = StoreUtil.getResourceType(bean.getPackageName());
            // Badges are refreshed on every bind because a recycled holder keeps the previous
            // row's visibility.
            updateMaskState(bean, viewHolder);
            String path = bean.getPreviewUrl();
            // Filters show their tab image; every other type shows its preview image.
            if (type == ResourceType.FILTER) {
                path = bean.getTabUrl();
            }
            BitmapTransformation transformation = new RoundedCorners(DensityUtil.dpToPx(CameraApp.getApplication(), 12));
            RequestOptions requestOptions = RequestOptions
                    .bitmapTransform(transformation)
                    .placeholder(R.drawable.store_default)
                    .override(itemWidth, itemWidth);
            // Decoded at itemWidth by itemWidth so the bitmap matches the square container.
            Glide.with(context).load(path).apply(requestOptions).into(viewHolder.icon);


            // A recycled holder may still have the previous row's listener registered; removing it
            // keeps old progress events from repainting this row.
            if (viewHolder.downloadTask != null) {
                ResourceDownloader.getInstance().removeListener(viewHolder.downloadTask);
            }
            // Installed items skip listener registration and go straight to the apply state via
            // progress 100.
            if (bean.isInstall()) {
                applyDownloadState(StoreListAdapter.this, 100, viewHolder);
            } else {
                // -1 resets the button to its waiting state before any progress arrives.
                updateButtonState(-1, viewHolder);
                DownloadListener downloadListener = createDownloadListener(viewHolder);
                // Stored on the holder so the next bind of this holder can unregister it.
                viewHolder.setDownloadTask(downloadListener);
                ResourceDownloader.getInstance().addListener(type, bean.getDownloadFileUrl(), bean.getPackageName(),
                        downloadListener);
            }
            // A new click listener per bind captures this row's bean and holder.
            viewHolder.downloadLayout.setOnClickListener(new ItemClickListener(this, bean, viewHolder));
            viewHolder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Icon taps are forwarded without any checks; only button taps go through the
                    // state checks in ItemClickListener.
                    listener.onItemClick(bean);
                }
            });
        }
    }


    /**
     * 更新资源角标（vip、pro、视频）的显示状态
     */
    public final void updateMaskState(final DbStoreBean bean, ItemViewHolder holder) {
        // VIP users see no badges; for others a paid item shows only the VIP badge, a locked item
        // shows pro and video badges only while isUnlockExpired is true, and every other case
        // hides all three.
        if (VipUtil.isVip()) {
            holder.vipMask.setVisibility(View.GONE);
            holder.proMask.setVisibility(View.GONE);
            holder.videoMask.setVisibility(View.GONE);
        } else {
            if (bean.isNeedPay()) {
                holder.vipMask.setVisibility(View.VISIBLE);
                holder.proMask.setVisibility(View.GONE);
                holder.videoMask.setVisibility(View.GONE);
            } else {
                // 非收费资源判断是否需要看广告才能使用
                if (bean.isLock()) {
                    // 需要看广告
                    if (FacebookUtil.isUnlockExpired(bean.getWatchVideoTime())) {
                        // 广告有效
                        holder.vipMask.setVisibility(View.GONE);
                        // Both pro and video badges appear only when isUnlockExpired returns true
                        // for the stored watch time.
                        holder.proMask.setVisibility(View.VISIBLE);
                        holder.videoMask.setVisibility(View.VISIBLE);
                    } else {
                        // 广告无效
                        holder.vipMask.setVisibility(View.GONE);
                        holder.proMask.setVisibility(View.GONE);
                        holder.videoMask.setVisibility(View.GONE);
                    }

                } else {
                    // 不需要看广告，免费资源
                    holder.vipMask.setVisibility(View.GONE);
                    holder.proMask.setVisibility(View.GONE);
                    holder.videoMask.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 创建下载监听器
     */
    public final DownloadListener createDownloadListener(final ItemViewHolder holder) {
        // The context is cast to Activity here, so binding a not-installed item with a
        // non-Activity context throws ClassCastException.
        return new ActivityDownloadListener((Activity) context) {

            @Override
            public void onProgress(BaseDownloadTask task, int soFarBytes) {
                // soFarBytes is passed as-is as the progress value, so its number picks the button
                // state: below 0 waiting, 0 to 99 progress, 100 and above apply.
                applyDownloadState(StoreListAdapter.this, soFarBytes, holder);
                // The task's tag is read as a DbStoreBean, used here only for logging.
                DbStoreBean bean = (DbStoreBean) task.getTag();
                AppLogger.logDebugWithTag("asasasss", "tag : " + bean.getPackageName());
            }

            @Override
            public void onCompleted(BaseDownloadTask task) {
                // Completion forces the apply state with 100.
                applyDownloadState(StoreListAdapter.this, 100, holder);
            }

            @Override
            public void onError(BaseDownloadTask task, Throwable e) {
                // An error returns the button to its waiting state with -1.
                applyDownloadState(StoreListAdapter.this, -1, holder);
            }
        };
    }

    /**
     * 创建点击事件监听器
     */
    class ItemClickListener implements View.OnClickListener {

        /**
         * 资源数据
         */
        private final DbStoreBean bean;
        private final ItemViewHolder holder;
        private final StoreListAdapter adapter;


        /**
         * Built per bind, so it refers to the bean and holder of the row it was attached to at
         * that time.
         */
        ItemClickListener(StoreListAdapter adapter, DbStoreBean bean, ItemViewHolder holder) {
            this.adapter = adapter;
            this.bean = bean;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // Installed items either need an ad first or are applied; not-installed items lead to
            // a download, the subscription screen or an ad.
            if (bean.isInstall()) {
                // The ad is opened only for a non-VIP user on a locked item whose isUnlockExpired
                // check is true; in all other installed cases the item is applied.
                if (!VipUtil.isVip() && bean.isLock() && bean != null &&
                        FacebookUtil.isUnlockExpired(bean.getWatchVideoTime())) {
                    if (adView != null) {
                        // AdRewardCallback runs when the dialog reports back.
                        adView.openAd(context, bean, new AdRewardCallback(this));
                    }
                } else {
                    //已安装，点击使用
                    listener.onItemApply(bean);
                }

            } else {
                //如果没有下载，则开始下载
                if (VipUtil.isVip()) {
                    // vip用户直接下载使用
                    ResourceDownloader.getInstance().startStoreDownload(bean, null);
                } else {
                    //非vip用户
                    // 是否是vip专属资源，如果是则提示使用vip
                    if (bean.isNeedPay()) {
                        // Paid items for non-VIP users open the subscription screen, passing 3 for
                        // AR stickers and 2 for every other type.
                        ResourceType type = StoreUtil.getResourceType(bean.getPackageName());
                        SubscribeActivity.startActivity(context,
                                type == ResourceType.AR_STICKER ? 3 : 2);
                    } else {
                        // 非收费资源判断是否需要看广告才能使用
                        if (bean.isLock() && FacebookUtil.isUnlockExpired(bean.getWatchVideoTime())) {
                            // 需要看广告
                            if (adView != null) {
                                // The download then starts from AdDownloadCallback, and only if
                                // the ad reports a true result.
                                adView.openAd(context, bean, new AdDownloadCallback(this));
                            }
                        } else {
                            // 不需要看广告，可以直接下载
                            applyDownloadState(StoreListAdapter.this, 0, holder);
                            // Progress 0 is shown first, putting the button into its disabled
                            // progress state before the download starts.
                            ResourceDownloader.getInstance().startStoreDownload(bean, null);
                        }
                    }
                }
            }
        }

        class AdDownloadCallback implements AdDismissCallback {
            private final ItemClickListener clickListener;

            AdDownloadCallback(ItemClickListener clickListener) {
                this.clickListener = clickListener;
            }

            @Override
            public void onResult(boolean result) {
                // A false result leaves the item not downloaded and its watch time unchanged.
                if (result) {
                    // 用户看完广告
                    clickListener.bean.setWatchVideoTime(""
                            + (System.currentTimeMillis() + FacebookUtil.timeOffset));
                    // 下载文件
                    applyDownloadState(clickListener.adapter, 0, holder);
                    // Runs after the bean's watch time is stamped and the button is switched to
                    // progress 0; the broadcast then announces the package's finished video.
                    ResourceDownloader.getInstance().startStoreDownload(clickListener.bean, null);
                    ResourceBroadcasts.sendWatchVideoFinish(CameraApp.getApplication(), clickListener.bean.getPackageName());
                }
            }
        }

        class AdRewardCallback implements AdDismissCallback {
            private final ItemClickListener clickListener;

            AdRewardCallback(ItemClickListener clickListener) {
                this.clickListener = clickListener;
            }

            @Override
            public void onResult(boolean result) {
                // 用户看完广告
                clickListener.bean.setWatchVideoTime(""
                        + (System.currentTimeMillis() + FacebookUtil.timeOffset));
                // The body does not check result: after stamping the bean, it writes a fresh
                // timestamp through the DAO for the item's type, and types other than filter, AR
                // sticker and normal sticker get no database write.
                ResourceType type = StoreUtil.getResourceType(clickListener.bean.getPackageName());
                if (type == ResourceType.FILTER) {
                    ResourceDatabase.getInstance(CameraApp.getApplication()).filterDao()
                            .updateWatchVideoTime("" + (System.currentTimeMillis() + FacebookUtil.timeOffset),
                                    clickListener.bean.getPackageName());
                } else if (type == ResourceType.AR_STICKER) {
                    ResourceDatabase.getInstance(CameraApp.getApplication()).arStickerDao()
                            .updateWatchVideoTime("" + (System.currentTimeMillis() + FacebookUtil.timeOffset),
                                    clickListener.bean.getPackageName());

                } else if (type == ResourceType.NORMAL_STICKER) {
                    ResourceDatabase.getInstance(CameraApp.getApplication()).stickerDao()
                            .updateWatchVideoTime("" + (System.currentTimeMillis() + FacebookUtil.timeOffset),
                                    clickListener.bean.getPackageName());

                }
                // Only the video badge is hidden, directly on this row, without a full list
                // refresh.
                clickListener.holder.videoMask.setVisibility(View.GONE);
                ResourceBroadcasts.sendWatchVideoFinish(CameraApp.getApplication(), clickListener.bean.getPackageName());
            }
        }
    }

    /**
     * 设置下载状态
     */
    public static void applyDownloadState(StoreListAdapter adapter, int progress, ItemViewHolder holder) {
        // Static entry point that forwards to the given adapter's updateButtonState, letting
        // nested listeners pass the adapter explicitly.
        adapter.updateButtonState(progress, holder);
    }

    /**
     * 根据资源是否需要看广告，免费的，或者需要收费才能使用的资源，来更新底部按钮的状态展示
     *
     * @param progress 文件下载进度
     */
    public final void updateButtonState(int progress, ItemViewHolder holder) {
        // Ranges, e.g. -1 shows the free text, 42 shows "42%" with the bar at 42 and the button
        // disabled, and 100 shows the apply text.
        if (progress < 0) {//等待下载
            holder.downloadLayout.setEnabled(true);
            holder.progressBar.setVisibility(View.GONE);
            String freeText = CameraApp.getApplication().getString(R.string.store_free);
            holder.downloadTextLayout.setBackgroundResource(R.drawable.store_btn_free);
            setTextAndColor(holder.downloadText, freeText, R.color.store_free_text_color);
        } else if (progress >= 0 && progress < 100) {//显示下载进度条
            // During a download the video badge is hidden and the button is disabled, so taps are
            // not delivered until progress leaves this range.
            holder.videoMask.setVisibility(View.GONE);
            holder.downloadLayout.setEnabled(false);
            holder.progressBar.setVisibility(View.VISIBLE);
            String progressText = progress + "%";
            holder.progressBar.setProgress(progress);
            setTextAndColor(holder.downloadText, progressText, R.color.store_downloading_text_color);
            holder.downloadTextLayout.setBackgroundResource(R.drawable.store_btn_free);
        } else {//下载完成，显示应用
            holder.downloadLayout.setEnabled(true);
            holder.progressBar.setVisibility(View.GONE);
            String applyText = CameraApp.getApplication().getString(R.string.store_apply);
            setTextAndColor(holder.downloadText, applyText, R.color.white);
            holder.downloadTextLayout.setBackgroundResource(R.drawable.store_btn_apply);
        }
    }


    public void setTextAndColor(TextView text, String content, int color) {
        text.setText(content);
        // Resolves the color resource through the application's Resources.
        text.setTextColor(CameraApp.getApplication().getResources().getColor(color));
    }

    /**
     * 内部类ViewHolder，包含主要用到的View
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout iconLayout;
        public ImageView icon;

        public ImageView proMask;
        public ImageView vipMask;

        public RelativeLayout downloadLayout;

        public ProgressBar progressBar;
        public TextView downloadText;

        public final TextView nameText;

        public final ImageView videoMask;
        public final LinearLayout downloadTextLayout;

        /**
         * The listener most recently registered for this holder, read on the next bind to
         * unregister it; null until the holder is first bound to a not-installed item.
         */
        public DownloadListener downloadTask;


        public ItemViewHolder(View itemView) {
            super(itemView);
            iconLayout = itemView.findViewById(R.id.icon_layout);

            icon = itemView.findViewById(R.id.icon);

            proMask = itemView.findViewById(R.id.pro_mask);
            vipMask = itemView.findViewById(R.id.vip_mask);
            downloadLayout = itemView.findViewById(R.id.download_layout);

            progressBar = itemView.findViewById(R.id.store_progressBar);
            downloadText = itemView.findViewById(R.id.store_download_text);

            nameText = itemView.findViewById(R.id.resource_name);

            videoMask = itemView.findViewById(R.id.video_mask);
            downloadTextLayout = itemView.findViewById(R.id.downLayout_text_layout);

        }

        public void setDownloadTask(DownloadListener downloadTask) {
            this.downloadTask = downloadTask;
        }

        public DownloadListener getDownloadTask() {
            return downloadTask;
        }
    }

    /**
     * 头布局
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Finds the first bean with this package, stamps its watch time or sets install from isDelete,
     * then redraws every row even when no bean matched; packageName must be non-null because
     * equals is called on it.
     */
    @Override
    public void StateChange(String packageName, boolean isDelete, boolean isWatchVideo) {
        if (stores != null) {
            for (int i = 0; i < stores.size(); i++) {
                DbStoreBean store = stores.get(i);
                if (packageName.equals(store.getPackageName())) {
                    if (isWatchVideo) {
                        store.setWatchVideoTime("" + (System.currentTimeMillis() +
                                FacebookUtil.timeOffset));
                    } else {
                        store.setInstall(!isDelete);
                    }
                    break;
                }
            }
            notifyDataSetChanged();
        }
    }
}
