/*
 * Binds a RecyclerView of filter store entries. Each row shows an effect image layered over its
 * original image and one button whose look follows download progress. An optional header view
 * takes position 0, and when it is present each data index is the adapter position minus one.
 * Binding sizes the row image, sets the VIP, pro and video badges, and registers a per-row
 * DownloadListener with ResourceDownloader whose callbacks feed updateButtonState. Clicks go to
 * ItemClickListener, which reaches back into the adapter through the static helpers and the one
 * ResourceLockDialog made in the constructor.
 */
package com.miritix.camera.android.store.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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
import com.miritix.camera.android.database.type.StoreTypeBean;
import com.miritix.camera.android.download.ActivityDownloadListener;
import com.miritix.camera.android.download.DownloadListener;
import com.miritix.camera.android.download.ResourceDownloader;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.store.detail.FilterDetailActivity;
import com.miritix.camera.android.store.util.StoreUtil;
import com.miritix.camera.android.store.view.FilterRenderingView;
import com.miritix.camera.android.util.DensityUtil;
import com.miritix.camera.android.util.FacebookUtil;
import com.miritix.camera.android.util.ScreenUtil;
import com.miritix.camera.android.vip.util.VipUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.sq.magic.camera.R;

import java.util.ArrayList;

/**
 * 滤镜Adapter
 */
public class FilterDetailAdapter extends RecyclerView.Adapter {

    // Data source
    private ArrayList<DbStoreBean> storeBeans;

    // 支持展示HeaderView
    View headerView;


    // Activity
    private final FilterDetailActivity activity;
    /**
     * Row image size in pixels, fixed in the constructor from the screen width.
     */
    private int itemWidth;
    private int itemHeight;
    /**
     * Side margin in pixels, read once from resources when the class loads.
     */
    private static final int bannerMargin = CameraApp.getApplication().getResources().getDimensionPixelSize(R.dimen.filter_detail_banner_magin);


    // 广告View的实现
    ResourceLockDialog adView;


    private StoreTypeBean storeType;

    /**
     * 构造器
     */
    public FilterDetailAdapter(FilterDetailActivity activity, ArrayList<DbStoreBean> storeBeans, StoreTypeBean storeType) {
        this.activity = activity;
        this.storeBeans = storeBeans;
        this.storeType = storeType;
        // 初始化图片显示的样式
        itemWidth = ScreenUtil.screenWidth - bannerMargin * 2;
        // Width is the screen width less one margin on each side, and height divides it by a fixed
        // ratio: a 1000 px width gives (int)(1000 / 1.8111...) = 552 px.
        itemHeight = (int) (itemWidth / 1.8111111111111111);
        // One lock dialog is made per adapter and reused by the click handling of every row.
        adView = new ResourceLockDialog(activity);
    }

    // 供ItemClickListener及广告回调访问
    public static ResourceLockDialog getAdView(FilterDetailAdapter adapter) {
        return adapter.adView;
    }

    /**
     * Static accessor used by ItemClickListener to pass the activity to the ad dialog and the
     * subscribe screen.
     */
    public static FilterDetailActivity getActivity(FilterDetailAdapter adapter) {
        return adapter.activity;
    }

    /**
     * Forwards to startDownload, which hands the package to StoreUtil.applyResource;
     * ItemClickListener uses it for entries that are installed and unlocked.
     */
    public static void startDownloadFor(FilterDetailAdapter adapter, DbStoreBean bean) {
        adapter.startDownload(bean);
    }

    /**
     * Lets the click listener and the ad callbacks drive the button state; a progress of 0 shows
     * the row as downloading at 0%.
     */
    public static void updateButtonStateFor(FilterDetailAdapter adapter, int progress, StoreItemViewHolder item, DbStoreBean bean) {
        adapter.updateButtonState(progress, item, bean);
    }

    @Override
    public int getItemCount() {
        // A header adds one row above the data list.
        if (headerView != null) {
            return storeBeans.size() + 1;
        } else {
            return storeBeans.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Type 2 is the header and only occurs at position 0 when headerView is set; every other
        // position is type 1.
        int viewType = -1;
        // 1代表正常的滤镜，2代表HeaderView
        if (position == 0 && headerView != null) {
            viewType = 2;
        } else {
            viewType = 1;
        }
        return viewType;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        // Header rows carry no data and are left as created.
        if (viewType != 2) {
            final StoreItemViewHolder item = (StoreItemViewHolder) holder;
            // 有HeaderView时，数据下标需要减一
            int index = position;
            if (headerView != null) {
                // With a header, adapter position 3 maps to storeBeans index 2.
                index--;
            }
            // Every row image gets the width and height computed in the constructor, overriding
            // the size in the layout file.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) StoreItemViewHolder.getBannerImage(item).getLayoutParams();
            params.width = itemWidth;
            params.height = itemHeight;
            StoreItemViewHolder.getBannerImage(item).setLayoutParams(params);
            /**
             * 正式处理数据的地方...
             */
            DbStoreBean bean = storeBeans.get(index);
            // Badges are set before the button state, and updateButtonState may turn the video
            // mask back on, for example for a paid entry that is also locked and expired.
            updateBadges(bean, item);
            RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(DensityUtil.dpToPx(CameraApp.getApplication(), 12)))
                    .placeholder(R.drawable.store_default);


            // 效果图
            RequestBuilder<Drawable> foreadRequest = Glide.with(activity).load(bean.getEffectUrl());
            foreadRequest.apply(options);
            // The effect image loads straight into the FilterRenderingView.
            foreadRequest.into(item.bannerImage);


            // 原图
            RequestBuilder<Drawable> backRequest = Glide.with(activity).load(bean.getOriginUrl());
            backRequest.apply(options);
            // A recycled holder may still have the previous row's original-image request pending;
            // clearing it keeps that image from landing on this row.
            if (item.originTarget != null) {
                Glide.with(activity).clear(item.originTarget);
            }
            item.originTarget = backRequest.into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    // The drawable is cast to BitmapDrawable so that its Bitmap can become the top
                    // image of the rendering view.
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) resource;
                    Bitmap bitmap = bitmapDrawable.getBitmap();
                    item.bannerImage.setTopImage(bitmap);
                }
            });

            ResourceType type = StoreUtil.getResourceType(bean.getPackageName());
            // Removes the listener from the previous binding first, so progress for an older bean
            // does not update this reused row.
            if (item.getDownloadListener() != null) {
                ResourceDownloader.getInstance().removeListener(item.getDownloadListener());
            }
            // Installed entries show the apply state (100) and register no listener.
            if (bean.isInstall()) {
                updateButtonState(100, item, bean);
            } else {
                DownloadListener downloadListener = createDownloadListener(item, bean);
                item.setDownloadListener(downloadListener);
                // -1 shows the free/download state until the first progress callback arrives.
                updateButtonState(-1, item, bean);
                // Registered with ResourceDownloader under this bean's type, file URL and package
                // name; its callbacks then call updateButtonState for this row and bean.
                ResourceDownloader.getInstance().addListener(type, bean.getDownloadFileUrl(), bean.getPackageName(), downloadListener);
            }

            // Each bind creates a new ItemClickListener that captures the current bean and holder.
            StoreItemViewHolder.getDownloadLayout(item).setOnClickListener(new ItemClickListener(this, bean, item));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // A type 2 request without a header falls back to a normal row.
        if (viewType == 2 && headerView != null) {
            holder = new AdViewHolder(headerView);
        } else {
            View v = LayoutInflater.from(activity).inflate(R.layout.adapter_filter_detail_layout, parent, false);
            holder = new StoreItemViewHolder(v);
        }
        return holder;
    }

    public static class StoreItemViewHolder extends RecyclerView.ViewHolder {
        private FilterRenderingView bannerImage;
        private RelativeLayout downloadLayout; // Layout
        private ProgressBar progressBar; // 下载进度条
        private TextView downloadText; // 下载按钮上的text
        private final LinearLayout downloadTextLayout; // 下载按钮的Layout
        private ImageView vipMask;
        private ImageView proMask;
        final private ImageView videoMask;

        StoreItemViewHolder(View itemView) {
            super(itemView);
            bannerImage = (FilterRenderingView) itemView.findViewById(R.id.banner_img);
            downloadLayout = itemView.findViewById(R.id.download_layout);
            progressBar = (ProgressBar) itemView.findViewById(R.id.store_progressBar);
            downloadText = (TextView) itemView.findViewById(R.id.store_download_text);
            downloadTextLayout = (LinearLayout) itemView.findViewById(R.id.store_download_text_layout);
            videoMask = (ImageView) itemView.findViewById(R.id.video_mask);
            proMask = (ImageView) itemView.findViewById(R.id.pro_mask);
            vipMask = (ImageView) itemView.findViewById(R.id.vip_mask);
        }

        /**
         * Listener registered for the bean last bound to this holder; kept so the next bind can
         * remove it from ResourceDownloader.
         */
        private DownloadListener downloadListener;

        /**
         * Glide target for the original image; kept so that a rebind can clear its pending load.
         */
        private SimpleTarget<Drawable> originTarget;

        /**
         * These static accessors let the outer adapter and UnlockAdCallback reach the holder's
         * private views.
         */
        static LinearLayout getDownloadTextLayout(StoreItemViewHolder holder) {
            return holder.downloadTextLayout;
        }

        static ImageView getVideoMask(StoreItemViewHolder holder) {
            return holder.videoMask;
        }

        static ProgressBar getProgressBar(StoreItemViewHolder holder) {
            return holder.progressBar;
        }

        static ImageView getVipMask(StoreItemViewHolder holder) {
            return holder.vipMask;
        }

        static ImageView getProMask(StoreItemViewHolder holder) {
            return holder.proMask;
        }

        static TextView getDownloadText(StoreItemViewHolder holder) {
            return holder.downloadText;
        }

        static FilterRenderingView getBannerImage(StoreItemViewHolder holder) {
            return holder.bannerImage;
        }

        static RelativeLayout getDownloadLayout(StoreItemViewHolder holder) {
            return holder.downloadLayout;
        }


        public void setDownloadListener(DownloadListener downloadListener) {
            this.downloadListener = downloadListener;
        }

        public DownloadListener getDownloadListener() {
            return downloadListener;
        }
    }

    // HeaderView的ViewHolder
    public class AdViewHolder extends RecyclerView.ViewHolder {
        public AdViewHolder(View itemView) {
            super(itemView);
        }
    }


    /**
     * 更新按钮状态
     *
     * @param progress 下载进度（小于0代表未下载）
     * @param item
     * @param bean
     */
    private void updateButtonState(int progress, StoreItemViewHolder item, DbStoreBean bean) {
        // Negative progress means not downloading. The video mask is forced visible only for
        // non-VIP users on locked entries whose unlock has expired; otherwise it keeps what
        // updateBadges set.
        if (progress < 0) {
            if (!VipUtil.isVip() && bean.isLock()) {
                if (FacebookUtil.isUnlockExpired(bean.getWatchVideoTime())) {
                    StoreItemViewHolder.getVideoMask(item).setVisibility(View.VISIBLE);
                }
            }
            StoreItemViewHolder.getDownloadLayout(item).setEnabled(true);
            StoreItemViewHolder.getProgressBar(item).setVisibility(View.GONE);
            final String text = CameraApp.getApplication().getString(R.string.store_free);
            StoreItemViewHolder.getDownloadTextLayout(item).setBackgroundResource(R.drawable.store_btn_free);
            setTextWithColor(StoreItemViewHolder.getDownloadText(item), text, R.color.store_free_text_color);
        }

        // 0-99的话，表示正在下载，progressBar需要展示
        else if (progress >= 0 && progress < 100) {
            // From 0 to 99 the entry is downloading: the button is disabled so taps do nothing,
            // and the text shows the percentage, e.g. 42 gives "42%".
            StoreItemViewHolder.getVideoMask(item).setVisibility(View.GONE);
            StoreItemViewHolder.getDownloadLayout(item).setEnabled(false);
            StoreItemViewHolder.getProgressBar(item).setVisibility(View.VISIBLE);
            final String text = progress + "%"; // 进度
            StoreItemViewHolder.getProgressBar(item).setProgress(progress);
            StoreItemViewHolder.getDownloadTextLayout(item).setBackgroundResource(R.drawable.store_btn_free);
            setTextWithColor(StoreItemViewHolder.getDownloadText(item), text, R.color.store_downloading_text_color);
        }

        // 如果已经下载完成，则该按钮用于应用
        else { // >= 100
            // 100 or more means installed. The mask rule matches the not-downloaded case, then the
            // button switches to the apply label, background and white text.
            if (!VipUtil.isVip() && bean.isLock()) {
                if (FacebookUtil.isUnlockExpired(bean.getWatchVideoTime())) {
                    StoreItemViewHolder.getVideoMask(item).setVisibility(View.VISIBLE);
                }
            }
            StoreItemViewHolder.getDownloadLayout(item).setEnabled(true);
            StoreItemViewHolder.getProgressBar(item).setVisibility(View.GONE);
            final String text = CameraApp.getApplication().getString(R.string.store_apply);
            StoreItemViewHolder.getDownloadTextLayout(item).setBackgroundResource(R.drawable.store_btn_apply);
            setTextWithColor(StoreItemViewHolder.getDownloadText(item), text, R.color.white);
        }
    }

    /**
     * 统一设置按钮文字和颜色
     *
     * @param downloadText
     * @param text
     * @param colorResId
     */
    public void setTextWithColor(TextView downloadText, String text, int colorResId) {
        downloadText.setText(text);
        // The color is resolved from the application resources, so any TextView can be passed in.
        downloadText.setTextColor(CameraApp.getApplication().getResources().getColor(colorResId));
    }


    /**
     * 更新VIP和锁的标记
     *
     * @param bean
     * @param item
     */
    private void updateBadges(DbStoreBean bean, StoreItemViewHolder item) {
        // Priority order: VIP hides every badge; otherwise paid entries show only the VIP mask;
        // otherwise locked entries whose unlock has expired show the pro and video masks; anything
        // else shows none.
        if (VipUtil.isVip()) {
            StoreItemViewHolder.getVipMask(item).setVisibility(View.GONE);
            StoreItemViewHolder.getProMask(item).setVisibility(View.GONE);
            StoreItemViewHolder.getVideoMask(item).setVisibility(View.GONE);
        } else if (bean.isNeedPay()) {
            StoreItemViewHolder.getVipMask(item).setVisibility(View.VISIBLE);
            StoreItemViewHolder.getProMask(item).setVisibility(View.GONE);
            StoreItemViewHolder.getVideoMask(item).setVisibility(View.GONE);
        } else if (bean.isLock() && FacebookUtil.isUnlockExpired(bean.getWatchVideoTime())) {
            StoreItemViewHolder.getVipMask(item).setVisibility(View.GONE);
            StoreItemViewHolder.getProMask(item).setVisibility(View.VISIBLE);
            StoreItemViewHolder.getVideoMask(item).setVisibility(View.VISIBLE);
        } else {
            StoreItemViewHolder.getVipMask(item).setVisibility(View.GONE);
            StoreItemViewHolder.getProMask(item).setVisibility(View.GONE);
            StoreItemViewHolder.getVideoMask(item).setVisibility(View.GONE);
        }
    }

    private void startDownload(DbStoreBean bean) {
        // Applies the resource by package name, with the activity's store entrance and this
        // adapter's store type; -1 is passed through to StoreUtil unchanged.
        StoreUtil.applyResource(activity, activity.getStoreEntrance(), bean.getPackageName(), -1, storeType);
    }

    /**
     * 创建一个DownloadListener
     *
     * @param item
     * @param bean
     * @return
     */
    private DownloadListener createDownloadListener(final StoreItemViewHolder item, final DbStoreBean bean) {
        // Built on ActivityDownloadListener with the activity; each callback redraws the button of
        // the captured row and bean.
        return new ActivityDownloadListener(activity) {
            @Override
            public void onProgress(BaseDownloadTask downTask, int progress) {
                // 更新按钮ui
                updateButtonState(progress, item, bean);
            }

            @Override
            public void onError(BaseDownloadTask baseDownloadTask, Throwable e) {
                // 更新按钮ui
                updateButtonState(-1, item, bean);
            }

            @Override
            public void onCompleted(BaseDownloadTask task) {
                // 更新按钮ui
                updateButtonState(100, item, bean);
            }
        };
    }


}
