/*
 * Feeds a two-column RecyclerView of store items on the home screen, with an optional header view
 * placed before them. When a header is set, row positions shift by one, so the item index is the
 * position minus one. Each row type has its own holder: the header wraps the supplied view, and
 * NewItemHolder shows a preview that reports clicks to the StoreItemListener. ItemHolder adds lock
 * masks, a download icon and a progress circle driven by ResourceDownloader listeners.
 * StateChange, received as a StoreStateListener, marks an item installed or uninstalled by package
 * name and rebinds every row.
 */
package com.miritix.camera.android.main.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.miritix.camera.android.ad.view.ResourceLockDialog;
import com.miritix.camera.android.analytics.EventTracker;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.database.store.DbStoreBean;
import com.miritix.camera.android.download.ActivityDownloadListener;
import com.miritix.camera.android.download.DownloadListener;
import com.miritix.camera.android.download.ResourceDownloader;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.edit.ui.ProgressCircleView;
import com.miritix.camera.android.store.util.StoreItemListener;
import com.miritix.camera.android.store.util.StoreStateListener;
import com.miritix.camera.android.store.util.StoreUtil;
import com.miritix.camera.android.subscribe.ui.SubscribeActivity;
import com.miritix.camera.android.util.DensityUtil;
import com.miritix.camera.android.util.FacebookUtil;
import com.miritix.camera.android.util.ScreenUtil;
import com.miritix.camera.android.vip.util.VipUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.sq.magic.camera.R;

import java.util.ArrayList;

/**
 * 主页流式布局适配器
 */
public class HomeFlowAdapter extends RecyclerView.Adapter implements StoreStateListener {
    /**
     * Computed once when the class loads, so CameraApp.getApplication() must already be available
     * at that point.
     */
    public final static int ITEM_MARGIN = DensityUtil.dpToPx(CameraApp.getApplication(), 12);
    public final Context context;
    public final int itemWidth;
    public final int itemHeight;
    /**
     * Receives apply and click events from the rows; type 5 rows check it for null, the other
     * click paths do not.
     */
    public StoreItemListener listener;
    /**
     * Must be non-null for counting and binding; only StateChange tolerates null.
     */
    public ArrayList<DbStoreBean> items;
    /**
     * Null means no header; row counts and row types both read it, so set it through setHeaderView
     * before the list is shown.
     */
    public View headerView;

    public HomeFlowAdapter(Context context, ArrayList<DbStoreBean> data, StoreItemListener listener) {
        this.context = context;
        this.items = data;
        this.listener = listener;
        int width = ScreenUtil.screenWidth;
        // Splits the screen into two columns with three gaps at the left, middle and right; with a
        // 1080 px screen and a 36 px margin that is (1080 - 108) / 2 = 486 px.
        itemWidth = (int) ((width - ITEM_MARGIN * 3) * 1.0f / 2);
        // 167 + 50 dp converted to pixels; the same value sizes the type 1 icon layout and the
        // image decode size.
        itemHeight = ScreenUtil.dpToPx(167 + 50);
        new ResourceLockDialog(context);
    }

    @Override
    public void StateChange(String packageName, boolean isUninstall, boolean videoWatched) {
        if (items == null) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            DbStoreBean storeBean = items.get(i);
            // Only the first item with a matching package is changed; equals is called on
            // packageName, so it must be non-null.
            if (packageName.equals(storeBean.getPackageName())) {
                if (videoWatched) {
                    // Watch time is stored as a string holding the current time in ms plus
                    // FacebookUtil.timeOffset.
                    storeBean.setWatchVideoTime("" + (System.currentTimeMillis() + FacebookUtil.timeOffset));
                }
                // isUninstall true clears the installed flag, and false sets it.
                storeBean.setInstall(!isUninstall);
                break;
            }
        }
        // Rebinds every row, even when no package matched.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (headerView != null) {
            // The header adds one row: 4 items with a header give 5 rows.
            return items.size() + 1;
        }
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Header rows need no binding; the header view is shown as supplied.
        if (getItemViewType(position) == 2) {
            //header
        } else if (getItemViewType(position) == 1) {
            //普通列表项
            ItemHolder itemHolder = (ItemHolder) holder;
            int pos = position;
            if (headerView != null) {
                // Undoes the header shift so that position 1 reads items[0].
                pos = pos - 1;
            }
            final DbStoreBean bean = items.get(pos);
            bindVipMask(bean, itemHolder);
            RoundedCorners roundedCorners = new RoundedCorners(DensityUtil.dpToPx(CameraApp.getApplication(), 10));
            final ResourceType resourceType = StoreUtil.getResourceType(bean.getPackageName());
            String previewUrl = bean.getPreviewUrl();
            // Requests 10 dp rounded corners, the default placeholder and a decode size of
            // itemWidth by itemHeight.
            RequestOptions options = RequestOptions.bitmapTransform(roundedCorners).placeholder(R.drawable.img_default_bg).override(itemWidth, itemHeight);
            options.transform(new Transformation[]{new CenterCrop(), roundedCorners});

            Glide.with(context).load(previewUrl).apply(options).into(itemHolder.icon);

            // A recycled holder may still be registered for its previous item; removing that
            // listener first keeps the old item's progress from being drawn here.
            if (itemHolder.getDownloadListener() != null) {
                ResourceDownloader.getInstance().removeListener(itemHolder.getDownloadListener());
            }
            if (bean.isInstall()) {
                // 100 hides both the circle and the download icon.
                applyProgress(100, itemHolder.progressCircle, itemHolder.downloadIcon);
            } else {
                // The file is downloaded but the item is not marked installed, so the circle stays
                // shown and the download icon is hidden.
                if (ResourceDownloader.getInstance().isDownloadComplete(bean.getDownloadFileUrl(), bean.getPackageName())) {
                    itemHolder.downloadIcon.setVisibility(View.GONE);
                    itemHolder.progressCircle.setVisibility(View.VISIBLE);
                } else {
                    // -1 shows the download icon and hides the circle until the new listener
                    // reports progress.
                    applyProgress(-1, itemHolder.progressCircle, itemHolder.downloadIcon);
                    DownloadListener listener = createDownloadListener(itemHolder);
                    itemHolder.setDownloadListener(listener);
                    ResourceDownloader.getInstance().addListener(resourceType, bean.getDownloadFileUrl(), bean.getPackageName(), listener);
                }
            }
            itemHolder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (bean.isInstall()) {
                        listener.onItemApply(bean);
                        EventTracker.trackEventLabel(context, "HomepageFlowApply", bean.getPackageName());
                    } else {
                        EventTracker.trackEventLabel(context, "HomepageFlowDownloadCli", bean.getPackageName());
                        // Non-VIP users are sent to SubscribeActivity with 11 for locked or paid
                        // items; everything else starts a download.
                        if (!VipUtil.isVip() && (bean.isNeedPay() || bean.isLock())) {
                            //需要解锁跳转到vip页面
                            SubscribeActivity.startActivity(context, 11);
                        } else {
                            ResourceDownloader.getInstance().startStoreDownload(bean, null);
                        }
                    }
                }
            });
        } else if (getItemViewType(position) == 5) {
            NewItemHolder newItemHolder = (NewItemHolder) holder;
            // Same header shift as above: with a header, position 1 reads items[0].
            final DbStoreBean bean = this.items.get(headerView != null ? position - 1 : position);
            String previewUrl = bean.getPreviewUrl();
            RoundedCorners roundedCorners = new RoundedCorners(DensityUtil.dpToPx(CameraApp.getApplication(), 10));
            RequestOptions options = RequestOptions.bitmapTransform(roundedCorners).placeholder(R.drawable.img_default_bg).override(itemWidth, itemHeight);
            options.transform(new Transformation[]{new CenterCrop(), roundedCorners});

            Glide.with(context).load(previewUrl).apply(options).into(newItemHolder.icon);
            newItemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onItemClick(bean);
                    }
                }
            });
        }
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
        // A type 2 request without a header, like any type other than 1, 2 or 5, ends at the null
        // return below.
        if (type == 2 && headerView != null) {
            return new HeaderHolder(headerView);
        } else if (type == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.adapter_home_flow_layout, viewGroup, false);
            ItemHolder holder = new ItemHolder(view);
            // The cast requires icon_layout to sit inside a RelativeLayout in
            // adapter_home_flow_layout.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.iconLayout.getLayoutParams();
            params.width = itemWidth;
            params.height = ScreenUtil.dpToPx(167 + 50);
            holder.iconLayout.setLayoutParams(params);
            return holder;
        } else if (type == 5) {
            return new NewItemHolder(LayoutInflater.from(context).inflate(R.layout.adapter_home_flow_layout_new, viewGroup, false));
        }

        return null;
    }

    /**
     * proMask ends hidden in every branch; vipMask shows only for non-VIP users on items that are
     * locked or need payment.
     */
    public final void bindVipMask(DbStoreBean bean, ItemHolder itemHolder) {
        if (VipUtil.isVip()) {
            itemHolder.vipMask.setVisibility(View.GONE);
            itemHolder.proMask.setVisibility(View.GONE);
        } else {
            if (bean.isNeedPay() || bean.isLock()) {
                itemHolder.vipMask.setVisibility(View.VISIBLE);
                itemHolder.proMask.setVisibility(View.GONE);
            } else {
                itemHolder.vipMask.setVisibility(View.GONE);
                itemHolder.proMask.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Below 0 means idle with the icon shown, 0 to 99 means downloading with the circle shown, and
     * 100 or more hides both. For example, the error path passes 0, which shows the circle at 0
     * and hides the icon.
     */
    public final void applyProgress(int percent, ProgressCircleView progressCircle, ImageView downloadIcon) {
        if (percent < 0) {
            progressCircle.setVisibility(View.GONE);
            downloadIcon.setVisibility(View.VISIBLE);
        } else if (percent < 100) {
            progressCircle.setVisibility(View.VISIBLE);
            downloadIcon.setVisibility(View.GONE);
        } else {
            progressCircle.setVisibility(View.GONE);
            downloadIcon.setVisibility((View.GONE));
        }
        progressCircle.setProgress(percent);
    }

    public final DownloadListener createDownloadListener(final ItemHolder holder) {
        // The cast requires the adapter's context to be an Activity.
        return new ActivityDownloadListener((Activity) context) {

            @Override
            public void onProgress(BaseDownloadTask task, int soFarBytes) {
                DbStoreBean bean = (DbStoreBean) task.getTag();
                // The reported value goes straight to applyProgress, which picks visibility by its
                // range rules.
                applyProgress(soFarBytes, holder.progressCircle, holder.downloadIcon);
            }

            @Override
            public void onCompleted(BaseDownloadTask task) {
                applyProgress(100, holder.progressCircle, holder.downloadIcon);
            }

            @Override
            public void onError(BaseDownloadTask task, Throwable e) {
                applyProgress(0, holder.progressCircle, holder.downloadIcon);
            }
        };
    }

    @Override
    public int getItemViewType(int position) {
        // The header, when set, is row 0 (type 2); every other row is type 5, built as NewItemHolder.
        if (headerView != null && position == 0) {
            return 2;
        }
        return 5;
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    public class HeaderHolder extends RecyclerView.ViewHolder {

        public HeaderHolder(View itemView) {
            super(itemView);
        }
    }

    public static class NewItemHolder extends RecyclerView.ViewHolder {
        public ImageView icon;

        public NewItemHolder(@NonNull View itemView) {
            super(itemView);
            this.icon = itemView.findViewById(R.id.icon);
        }
    }

    public class ItemHolder extends RecyclerView.ViewHolder {
        public final ProgressCircleView progressCircle;
        public final ImageView downloadIcon;
        public RelativeLayout iconLayout;
        public ImageView icon;
        public ImageView proMask;
        public ImageView vipMask;
        /**
         * The download listener currently registered for this holder, kept so onBindViewHolder can
         * unregister it before the holder is reused.
         */
        public DownloadListener listener;

        public ItemHolder(View itemView) {
            super(itemView);
            iconLayout = itemView.findViewById(R.id.icon_layout);
            icon = itemView.findViewById(R.id.icon);
            proMask = itemView.findViewById(R.id.pro_mask);
            vipMask = itemView.findViewById(R.id.vip_mask);
            progressCircle = itemView.findViewById(R.id.pro_circle);
            downloadIcon = itemView.findViewById(R.id.iv_home_down);
        }

        public void setDownloadListener(DownloadListener listener) {
            this.listener = listener;
        }

        public DownloadListener getDownloadListener() {
            return listener;
        }
    }
}
