/*
 * Drives the sticker-pack strip, where each DbStoreBean row shows an icon, VIP or pro lock masks,
 * a not-downloaded badge or a progress ring, and a selection frame. Taps go through
 * PasterClickListener, which selects installed packs, starts downloads, opens the subscribe screen
 * for paid packs, or shows a ResourceLockDialog ad for locked packs whose unlock has expired.
 * Download and ad callbacks rebind rows and report back through PasterSelectListener. Downloads
 * hand the Activity stored by setData to their download listener.
 */
package com.miritix.camera.android.shoot.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.miritix.camera.android.ad.util.AdDismissCallback;
import com.miritix.camera.android.ad.view.ResourceLockDialog;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.database.ResourceDatabase;
import com.miritix.camera.android.database.arsticker.ArStickerManager;
import com.miritix.camera.android.database.store.DbStoreBean;
import com.miritix.camera.android.download.ActivityDownloadListener;
import com.miritix.camera.android.download.ResourceDownloader;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.edit.ui.ProgressCircleView;
import com.miritix.camera.android.log.AppLogger;
import com.miritix.camera.android.store.ResourceBroadcasts;
import com.miritix.camera.android.store.util.StoreUtil;
import com.miritix.camera.android.subscribe.ui.SubscribeActivity;
import com.miritix.camera.android.util.FacebookUtil;
import com.miritix.camera.android.vip.util.VipUtil;
import com.bumptech.glide.Glide;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.sq.magic.camera.R;

import java.util.List;

public class PasterAdapter extends RecyclerView.Adapter<PasterAdapter.PasterViewHolder> {

    private Context context;
    private List<DbStoreBean> beans;
    /**
     * Index of the framed row, or -1 when no pack is selected.
     */
    private int selectedPosition = -1;
    /**
     * Holds the previous selection during a switch so that row can be redrawn without its frame;
     * it is reset to -1 when the selection is cleared.
     */
    private int pendingPosition = -1;
    private Activity activity;

    /**
     * One lock dialog, built from the constructor's context, is shared by the click handling of
     * every row.
     */
    private ResourceLockDialog adView;

    private PasterSelectListener listener;

    public PasterAdapter(Context context) {
        this.context = context;
        adView = new ResourceLockDialog(context);
    }

    @Override
    public int getItemCount() {
        return beans == null ? 0 : beans.size();
    }

    @NonNull
    @Override
    public PasterViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.paster_list_item_layout, viewGroup, false);
        return new PasterViewHolder(view);
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    public void setData(List<DbStoreBean> beans, Activity activity) {
        this.beans = beans;
        this.activity = activity;
        notifyDataSetChanged();
    }

    /**
     * Picks the row whose getName equals packName. An empty name clears both indexes, a match sets
     * the selection and calls onPositionSelected with its index, and no match reports -1 to the
     * listener. A null or empty list returns at once and changes nothing.
     */
    public void selectByName(String packName) {
        if (null == beans || beans.size() <= 0) {
            return;
        }
        for (int i = 0; i < beans.size(); i++) {
            if (packName.isEmpty()) {
                selectedPosition = -1;
                pendingPosition = -1;
                notifyDataSetChanged();
                return;
            }
            if (packName.equals(beans.get(i).getName())) {
                selectedPosition = i;
                if (null != listener) {
                    listener.onPositionSelected(i);
                }
                notifyDataSetChanged();
                return;
            }
        }
        // Reached only when no name matched; the -1 is stored only if a listener is present to
        // receive it.
        if (null != listener) {
            selectedPosition = -1;
            listener.onPositionSelected(selectedPosition);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final PasterViewHolder holder, final int position) {
        final DbStoreBean bean = beans.get(position);
        // Rows without a bean or a name keep their slot in the layout but are hidden.
        if (bean == null || bean.getName() == null) {
            holder.itemLayout.setVisibility(View.INVISIBLE);
            return;
        } else {
            holder.itemLayout.setVisibility(View.VISIBLE);
        }
        updateLockState(bean, holder);

        // A bundled icon keyed by package name wins over the remote tab image, which Glide loads
        // only when no bundled icon exists.
        final Integer iconRes = ArStickerManager.iconResIds.get(bean.getPackageName());
        if (iconRes != null) {
            holder.icon.setImageResource(iconRes);
        } else if (null != bean.getTabUrl()) {
            AppLogger.logInfo("TAG", "-----:" + bean.getTabUrl());
            Glide.with(context).load(bean.getTabUrl()).into(holder.icon);
        }

        holder.undownloadIcon.setVisibility(!bean.isInstall() && !isDownloaded(bean) ? View.VISIBLE
                : View.GONE);
        holder.itemLayout.setOnClickListener(new PasterClickListener(this, bean, holder, position));
        // Installed packs never show the badge or the ring. Type -1001 rows always get the store
        // frame, and other rows get the selection frame only when they are at the selected
        // position.
        if (bean.isInstall()) {
            holder.progressView.setVisibility(View.GONE);
            holder.undownloadIcon.setVisibility(View.GONE);
            if (bean.getType() == -1001) {
                holder.itemLayout.setBackgroundResource(R.drawable.paster_gostore_select_frame);
            } else {
                if (selectedPosition == position) {
                    holder.itemLayout.setBackgroundResource(R.drawable.paster_item_select_frame);
                } else {
                    holder.itemLayout.setBackgroundResource(0);
                }
            }
        } else {
            // For packs not installed, status 3 from the downloader shows the ring at its current
            // progress, any other status shows the not-downloaded badge, and neither case gets a
            // frame.
            holder.itemLayout.setBackgroundResource(0);
            holder.progressView.setVisibility(isDownloaded(bean) ? View.VISIBLE
                    : View.GONE);
            holder.undownloadIcon.setVisibility(isDownloaded(bean) ? View.GONE : View.VISIBLE);

            if (isDownloaded(bean)) {
                int downloadedProcess = ResourceDownloader.getInstance().getDownloadProgress(
                        ResourceType.AR_STICKER,
                        bean.getZipPath(),
                        bean.getPackageName());
                holder.progressView.setProgress(downloadedProcess);

            }
        }
    }

    /**
     * VIP users see no masks. Otherwise a paid pack shows the VIP mask, a locked pack whose unlock
     * has expired by its watch time shows the pro mask, and anything else shows none, so the two
     * masks are never visible together.
     */
    private void updateLockState(DbStoreBean bean, PasterViewHolder holder) {
        if (VipUtil.isVip()) {
            holder.vipMask.setVisibility(View.GONE);
            holder.proMask.setVisibility(View.GONE);
        } else {
            if (bean.isNeedPay()) {
                holder.vipMask.setVisibility(View.VISIBLE);
                holder.proMask.setVisibility(View.GONE);
            } else if(bean.isLock() && FacebookUtil.isUnlockExpired(bean.getWatchVideoTime())) {
                holder.vipMask.setVisibility(View.GONE);
                holder.proMask.setVisibility(View.VISIBLE);
            } else {
                holder.vipMask.setVisibility(View.GONE);
                holder.proMask.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Switches the row to its progress ring and starts the store download. Progress is written
     * straight to the holder passed in. Completion and error both rebind the original position so
     * the row redraws from the downloader's state, and only completion calls onBeanSelected.
     */
    private void downloadBean(final DbStoreBean bean, final PasterViewHolder holder, final int position) {
        holder.progressView.setVisibility(View.VISIBLE);
        holder.undownloadIcon.setVisibility(View.GONE);
        ResourceDownloader.getInstance().startStoreDownload(bean, new ActivityDownloadListener(activity) {
            @Override
            public void onProgress(BaseDownloadTask task, int progress) {
                holder.progressView.setProgress(progress);
            }

            @Override
            public void onCompleted(BaseDownloadTask task) {
                notifyItemChanged(position);
                if (null != listener) {
                    listener.onBeanSelected(bean);
                }

            }

            @Override
            public void onError(BaseDownloadTask task, Throwable e) {
                notifyItemChanged(position);
            }
        });
    }

    /**
     * True when the downloader reports status 3 for this AR sticker's zip path and package name.
     * The bind uses it to show the ring instead of the badge, and the click handler uses it to
     * route the tap.
     */
    private boolean isDownloaded(DbStoreBean bean) {
        return 3 == ResourceDownloader.getInstance()
                .getDownloadStatus(ResourceType.AR_STICKER, bean.getZipPath(), bean.getPackageName());
    }

    /**
     * Lets outside code replay a tap by index. Out-of-range indexes are ignored, and a valid one
     * goes to onBeanClicked without changing the frame.
     */
    public void onItemSelected(int clickPosition) {
        if(null == beans || clickPosition < 0 || beans.size() <= clickPosition) {
            return;
        }
        DbStoreBean currentBean = beans.get(clickPosition);
        if(null != listener && null != currentBean){
            listener.onBeanClicked(currentBean, clickPosition);
        }
    }

    public class PasterViewHolder extends RecyclerView.ViewHolder {

        public ImageView icon;
        public ImageView undownloadIcon;
        public ImageView vipMask;
        public ImageView proMask;
        public ConstraintLayout itemLayout;
        public ProgressCircleView progressView;

        public PasterViewHolder(@NonNull View itemView) {
            super(itemView);

            icon = itemView.findViewById(R.id.paster_icon_iv);
            undownloadIcon = itemView.findViewById(R.id.paster_undownload_iv);
            vipMask = itemView.findViewById(R.id.vip_mask);
            proMask = itemView.findViewById(R.id.pro_mask);
            itemLayout = itemView.findViewById(R.id.paster_item_layout);
            progressView = itemView.findViewById(R.id.download_progress_paster);
        }
    }

    /**
     * Captures the bean, holder and position of one bind, so a tap, and any ad callback it starts,
     * acts on that row.
     */
    private class PasterClickListener implements View.OnClickListener {

        private DbStoreBean bean;
        private PasterViewHolder holder;
        private int position;
        private PasterAdapter adapter;

        public PasterClickListener(PasterAdapter adapter, DbStoreBean bean, PasterViewHolder holder, int position) {
            this.adapter = adapter;
            this.bean = bean;
            this.holder = holder;
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // A type -1001 row (the store entry) hands the tap to the listener and is not selected.
            if (bean.getType() == -1001) {
                if (null != listener) {
                    listener.onBeanClicked(bean, position);
                }
                return;
            }
            // Installed packs and status 3 packs react only when they are not already selected,
            // and status 3 rows ignore the tap altogether.
            if (bean.isInstall() || isDownloaded(bean)) {
                if (position != selectedPosition) {
                    if(!isDownloaded(bean)){
                        // A locked pack for a non-VIP user whose unlock has expired must first be
                        // unlocked through the ad, and the selection stays where it is until then.
                        if(!VipUtil.isVip() && bean.isLock() && FacebookUtil.isUnlockExpired(bean.getWatchVideoTime())) {
                            if(adView != null) {
                                adView.openAd(adapter.context, bean, new WatchVideoDbUnlockCallback(this));
                            }
                            return;
                        }

                        // The old index is saved before it is overwritten so both the previously
                        // framed row and the new one are rebound. Moving from 2 to 5 sets
                        // pendingPosition to 2 and selectedPosition to 5, then redraws rows 2 and
                        // 5.
                        pendingPosition = selectedPosition;
                        selectedPosition = position;
                        notifyItemChanged(pendingPosition);
                        notifyItemChanged(selectedPosition);
                        if (null != listener) {
                            listener.onBeanClicked(bean, position);
                        }
                    }

                }
            } else {

                // For packs not yet downloaded, VIP users download straight away. Others are
                // checked against the paywall, then the ad lock, then get a free download, in that
                // order.
                if (VipUtil.isVip()) {
                    downloadBean(bean, holder, position);
                } else {
                    if(bean.isNeedPay()){
                        ResourceType dialogType = StoreUtil.getResourceType(bean.getPackageName());
                        // The subscribe screen gets 3 when the package resolves to the AR sticker
                        // type and 2 otherwise.
                        SubscribeActivity.startActivity(adapter.context,
                                dialogType == ResourceType.AR_STICKER ? 3 : 2);
                    } else if(bean.isLock() && FacebookUtil.isUnlockExpired(bean.getWatchVideoTime())) {
                        if(adView != null) {
                            adView.openAd(adapter.context, bean, new WatchVideoUnlockCallback(this));
                        }
                    } else {
                        downloadBean(bean, holder, position);
                    }
                }
            }

        }

        /**
         * Used for a pack that still needs downloading. A successful ad stamps the unlock time on
         * the bean, hides the pro mask, starts the download and broadcasts the package name.
         */
        private class WatchVideoUnlockCallback implements AdDismissCallback {
            private PasterClickListener clickListener;
            public WatchVideoUnlockCallback(PasterClickListener clickListener) {
                this.clickListener = clickListener;
            }

            @Override
            public void onResult(boolean success) {
                if(success) {
                    // The unlock time is stored as a decimal string of the current millis plus
                    // FacebookUtil.timeOffset.
                    clickListener.bean.setWatchVideoTime(System.currentTimeMillis() + FacebookUtil.timeOffset + "");
                    clickListener.holder.proMask.setVisibility(View.GONE);
                    downloadBean(clickListener.bean, clickListener.holder, clickListener.position);
                    ResourceBroadcasts.sendWatchVideoFinish(CameraApp.getApplication(), clickListener.bean.getPackageName());
                }
            }
        }

        /**
         * Used for an installed pack. A successful ad writes the new unlock time both to the bean
         * and to the AR sticker table, hides the pro mask and broadcasts. It does not select the
         * pack, so another tap is needed to select it.
         */
        private class WatchVideoDbUnlockCallback implements AdDismissCallback {
            private PasterClickListener clickListener;
            public WatchVideoDbUnlockCallback(PasterClickListener clickListener) {
                this.clickListener = clickListener;
            }

            @Override
            public void onResult(boolean success) {
                if(success) {
                    clickListener.holder.proMask.setVisibility(View.GONE);
                    clickListener.bean.setWatchVideoTime(System.currentTimeMillis() + FacebookUtil.timeOffset + "");
                    ResourceDatabase.getInstance(CameraApp.getApplication()).arStickerDao()
                            .updateWatchVideoTime(System.currentTimeMillis() + FacebookUtil.timeOffset + "", clickListener.bean.getPackageName());
                    ResourceBroadcasts.sendWatchVideoFinish(CameraApp.getApplication(), clickListener.bean.getPackageName());
                }
            }
        }
    }

    /**
     * onPositionSelected reports name-based selection results, with -1 for none. onBeanSelected
     * reports a finished download. onBeanClicked reports a tap on a store row, a newly selected
     * installed pack, or a replayed tap.
     */
    public interface PasterSelectListener {
        void onPositionSelected(int position);

        void onBeanSelected(DbStoreBean bean);

        void onBeanClicked(DbStoreBean bean, int position);
    }

    public void setListener(PasterSelectListener listener) {
        this.listener = listener;
    }
}
