/*
 * Shows store items in a RecyclerView as square thumbnails with a download or apply button, with
 * an optional header view at position 0 that shifts every item index by one. onBindViewHolder
 * loads the preview with Glide, sets the lock mask and button state, and registers a per-holder
 * DownloadListener with the shared ResourceDownloader. That listener calls updateDownloadState to
 * move the button between download, percentage and apply. StateChange updates the shared beans
 * list from install or video-watch events and redraws every row. Taps go out through
 * StoreItemListener, to SubscribeActivity, or to ResourceDownloader.startStoreDownload.
 */
package com.miritix.camera.android.store.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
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

import com.miritix.camera.android.ad.view.ResourceLockDialog;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.database.store.DbStoreBean;
import com.miritix.camera.android.download.ActivityDownloadListener;
import com.miritix.camera.android.download.DownloadListener;
import com.miritix.camera.android.download.ResourceDownloader;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.store.util.StoreItemListener;
import com.miritix.camera.android.store.util.StoreStateListener;
import com.miritix.camera.android.store.util.StoreUtil;
import com.miritix.camera.android.subscribe.ui.SubscribeActivity;
import com.miritix.camera.android.util.DensityUtil;
import com.miritix.camera.android.util.FacebookUtil;
import com.miritix.camera.android.util.ScreenUtil;
import com.miritix.camera.android.vip.util.VipUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.sq.magic.camera.R;

import java.util.List;

public class StoreItemAdapter extends RecyclerView.Adapter implements StoreStateListener{
    /**
     * Used as the Glide context and for inflation. createDownloadListener casts it to Activity, so
     * it must be one.
     */
    public final Context context;

    /**
     * Read by binding and changed in place by StateChange. getItemCount calls beans.size()
     * directly, so this must be non-null once the adapter is attached.
     */
    public List<DbStoreBean> beans;
    public StoreItemListener callback;
    /**
     * Side of each square cell in pixels. It is the screen width less four cornerRadius gaps,
     * split three ways: with a 1080 px screen and a 39 px cornerRadius, (1080 - 156) / 3 = 308.
     */
    public final int itemSize;
    /**
     * Computed once, when the class loads, from the application's display density. It is used here
     * as the gap unit in itemSize, not as the thumbnail rounding, which uses 12 dp.
     */
    public static final int cornerRadius
            = DensityUtil.dpToPx(CameraApp.getApplication(), 13.0F);
    public View headerView;
    public class ItemViewHolder extends RecyclerView.ViewHolder{
        public RelativeLayout iconLayout;
        public ImageView icon;
        public RelativeLayout downloadLayout;
        public ProgressBar progressBar;
        public TextView downloadText;
        public ImageView proMask;
        public ImageView vipMask;

        /**
         * Listener currently registered with ResourceDownloader for whatever bean this holder
         * shows. It is kept so a rebind can remove it before adding a new one.
         */
        public DownloadListener downloadTask;

        public ItemViewHolder(View itemView) {
            super(itemView);

            iconLayout = (RelativeLayout) itemView.findViewById(R.id.icon_layout);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            downloadLayout = (RelativeLayout) itemView.findViewById(R.id.download_layout);
            progressBar = (ProgressBar) itemView.findViewById(R.id.store_progressBar);
            downloadText = (TextView) itemView.findViewById(R.id.store_download_text);
            proMask = (ImageView) itemView.findViewById(R.id.pro_mask);
            vipMask = (ImageView) itemView.findViewById(R.id.vip_mask);
        }

        public void setDownloadTask(DownloadListener task) {
            downloadTask = task;
        }

        public DownloadListener getDownloadTask() {
            return downloadTask;
        }
    }


    public class HeaderViewHolder extends RecyclerView.ViewHolder{

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * The beans list is stored as given, not copied, so StateChange's changes are visible to the
     * caller's list too.
     */
    public StoreItemAdapter(final Context context, List<DbStoreBean> beanList, StoreItemListener callback) {
        this.context = context;
        this.beans = beanList;
        this.callback = callback;
        this.itemSize = (ScreenUtil.screenWidth - 4*cornerRadius)/3;

        new ResourceLockDialog(context);
    }

    @Override
    public void StateChange(String packageName,boolean hasUnintall, boolean hasWatchedVideo) {
        if(beans!=null){
            for(int i=0;i<beans.size();i++) {
                DbStoreBean bean = beans.get(i);
                if (packageName.equals(bean.getPackageName())) {
                    if (!hasWatchedVideo)
                        bean.setInstall(!hasUnintall);
                    else{
                        bean.setWatchVideoTime(System.currentTimeMillis()+ FacebookUtil.timeOffset+"");
                    }
                    break;
                }
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // One extra row is counted for the header: 5 beans plus a header gives 6.
        int  size = beans.size();
        if(headerView!=null){
            size ++;
        }
        return size;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 2 means the header and type 1 means a normal item. Only position 0 can be the
        // header, and only while headerView is set.
        if (position == 0 && headerView!=null) {
            return 2;
        }
        return 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // Header rows need no binding, since their view is supplied whole through setHeaderView.
        if (getItemViewType(position) !=2){
            final ItemViewHolder itemHolder=(ItemViewHolder) holder;
            int newPosition = position;
            if(headerView!=null){
                // With a header, adapter position 3 maps to bean index 2.
                newPosition = position-1;
            }
            final DbStoreBean bean = beans.get(newPosition);
            updateLockMask(bean, itemHolder);
            int round = DensityUtil.dpToPx(CameraApp.getApplication(), 12);
            RequestOptions options = RequestOptions
                    .bitmapTransform(new RoundedCorners(round))
                    .placeholder(R.drawable.store_default)
                    .override(itemSize, itemSize);

            RequestBuilder<Drawable> builder = Glide.with(context).load(bean.getPreviewUrl());
            builder.apply(options);
            builder.into(itemHolder.icon);

            final ResourceType resourceType = StoreUtil.getResourceType(bean.getPackageName());

            // Remove previous ListenerTask if not null.
            if (itemHolder.getDownloadTask() != null) {
                ResourceDownloader.getInstance().removeListener(itemHolder.getDownloadTask());
            }

            if (bean.isInstall()) {
                // 100 puts the button in its apply state, and -1 in its download state. Installed
                // beans get no listener because there is nothing left to track.
                updateDownloadState(100, itemHolder.progressBar,itemHolder.downloadText,itemHolder.downloadLayout);
            } else {
                // Reset download state.
                updateDownloadState(-1, itemHolder.progressBar,itemHolder.downloadText,itemHolder.downloadLayout);

                final DownloadListener listener = createDownloadListener(itemHolder);
                itemHolder.setDownloadTask(listener);
                ResourceDownloader.getInstance()
                        .addListener(resourceType, bean.getDownloadFileUrl(), bean.getPackageName(), listener);
            }

            itemHolder.downloadLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bean.isInstall()) {
                        callback.onItemApply(bean);
                    } else{
                        // Non-VIP users tapping a paid or locked item go to the subscribe screen,
                        // with 3 for AR stickers and 2 for all other types. Everyone else starts
                        // the download.
                        if (!VipUtil.isVip() && (bean.isNeedPay() || bean.isLock())) {
                            ResourceType type = StoreUtil.getResourceType(bean.getPackageName());
                            SubscribeActivity.startActivity(context,
                                    type == ResourceType.AR_STICKER ? 3 : 2);
                        }else {
                            // Passes null as the listener. The row's own listener was already
                            // registered through addListener when the row was bound.
                            ResourceDownloader.getInstance().startStoreDownload(bean, null);
                        }
                    }
                }
            });

            itemHolder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onItemClick(bean);
                }
            });
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Both conditions are needed: a type-2 request after the header was cleared falls through
        // to a normal item holder.
        if(viewType ==2 && headerView!=null){
            holder = new HeaderViewHolder(headerView);
        }else{
            View view = LayoutInflater.from(context).inflate(R.layout.adapter_store_normal_layout, parent, false);
            holder = new ItemViewHolder(view);

            // The cast requires icon_layout's parent in the inflated layout to be a LinearLayout.
            // Setting the width and height to itemSize makes every thumbnail cell square.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)((ItemViewHolder)holder).iconLayout.getLayoutParams();
            lp.width = itemSize;
            lp.height = itemSize;
            ((ItemViewHolder)holder).iconLayout.setLayoutParams(lp);
        }
        return holder;
    }

    /**
     * Each callback writes into the captured holder's views. That is why onBindViewHolder removes
     * the old listener whenever the holder is rebound.
     */
    public final DownloadListener createDownloadListener(final ItemViewHolder itemHolder) {
        return new ActivityDownloadListener((Activity) context) {

            @Override
            public void onProgress(BaseDownloadTask task, int progress) {
                updateDownloadState(progress, itemHolder.progressBar,itemHolder.downloadText,itemHolder.downloadLayout);
            }

            @Override
            public void onCompleted(BaseDownloadTask task) {
                updateDownloadState(100, itemHolder.progressBar,itemHolder.downloadText,itemHolder.downloadLayout);
            }

            @Override
            public void onError(BaseDownloadTask task, Throwable e) {
                updateDownloadState(-1, itemHolder.progressBar,itemHolder.downloadText,itemHolder.downloadLayout);
            }
        };
    }

    /**
     * proMask is hidden in every branch. Only vipMask shows, and only for non-VIP users on a paid
     * or locked bean.
     */
    public final void updateLockMask(DbStoreBean bean, ItemViewHolder itemHolder) {
        if(VipUtil.isVip()){
            itemHolder.vipMask.setVisibility(View.GONE);
            itemHolder.proMask.setVisibility(View.GONE);
        }else {
            if(bean.isNeedPay()||bean.isLock()){
                itemHolder.vipMask.setVisibility(View.VISIBLE);
                itemHolder.proMask.setVisibility(View.GONE);
            }else{
                itemHolder.vipMask.setVisibility(View.GONE);
                itemHolder.proMask.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Negative progress shows an enabled download button with no progress bar. 0 to 99 disables
     * the button, shows the bar and a label such as "42%". 100 or more shows the enabled apply
     * button.
     */
    public final void updateDownloadState(int progress, ProgressBar downProgress,TextView downTtxt,RelativeLayout rl) {
        if (progress < 0) {
            rl.setEnabled(true);
            downProgress.setVisibility(View.GONE);

            setButton(downTtxt, CameraApp.getApplication().getString(R.string.edit_download), R.drawable.store_btn_free, R.color.store_free_text_color);

        } else if (progress >= 0 && progress < 100) {
            rl.setEnabled(false);
            downProgress.setVisibility(View.VISIBLE);

            String txt = progress + "%";
            downProgress.setProgress(progress);
            setButton(downTtxt, txt, R.drawable.store_btn_free, R.color.store_downloading_text_color);

        } else {
            rl.setEnabled(true);
            downProgress.setVisibility(View.GONE);

            setButton(downTtxt, CameraApp.getApplication().getString(R.string.store_apply), R.drawable.store_btn_apply, R.color.white);

        }
    }

    /**
     * txtColor and bg are resource IDs, resolved here through the application's resources.
     */
    public void setButton(TextView downTxt,String txt, int bg, int txtColor) {
        downTxt.setText(txt);
        downTxt.setTextColor(CameraApp.getApplication().getResources().getColor(txtColor));
        downTxt.setBackgroundResource(bg);
    }

    /**
     * getItemCount and getItemViewType read this field on every call, so setting or clearing it
     * shifts all positions by one. No notify call is made here.
     */
    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }
}
