/*
 * Backs a list of filter thumbnails whose first row is the built-in original entry, followed by
 * store filters. Taps on a row apply, unlock or download a filter. setItems builds the list, and
 * onBindViewHolder draws lock, download and selection state and installs the click handler.
 * selectItem, setFilterPkg, reloadData and resetState move the shared selectedPosition and
 * previousPosition fields that binding reads. The chosen filter reaches the host through
 * FilterSelectListener.onFilterSelected: originalFilter stands for row 0, and store filters are
 * loaded from their zip by FilterPluginLoader. Downloads run through the ResourceDownloader
 * singleton and only redraw their own row when they finish, so a new filter is applied only on a
 * later tap.
 */
package com.miritix.camera.android.edit.filter.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miritix.camera.android.ad.util.AdDismissCallback;
import com.miritix.camera.android.ad.view.ResourceLockDialog;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.database.FilterRepository;
import com.miritix.camera.android.database.ResourceDatabase;
import com.miritix.camera.android.database.filter.FilterBean;
import com.miritix.camera.android.database.store.DbStoreBean;
import com.miritix.camera.android.download.ActivityDownloadListener;
import com.miritix.camera.android.download.ResourceDownloader;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.edit.filter.utils.FilterItem;
import com.miritix.camera.android.edit.filter.utils.FilterPluginLoader;
import com.miritix.camera.android.edit.filter.utils.FilterSelectListener;
import com.miritix.camera.android.edit.ui.ProgressCircleView;
import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.store.ResourceBroadcasts;
import com.miritix.camera.android.store.util.StoreUtil;
import com.miritix.camera.android.subscribe.ui.SubscribeActivity;
import com.miritix.camera.android.util.AsyncTask;
import com.miritix.camera.android.util.DensityUtil;
import com.miritix.camera.android.util.FacebookUtil;
import com.miritix.camera.android.util.FileUtils;
import com.miritix.camera.android.vip.util.VipUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.sq.magic.camera.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 滤镜adapter
 */

public class FilterAdapter2 extends RecyclerView.Adapter implements FilterItem {

    /**
     * Upward offset in pixels for the selected row's content, used by binding and selectItem;
     * computed once per adapter from 10 dp.
     */
    public final int itemMargin = DensityUtil.dpToPx(CameraApp.getApplication(), 10);
    /**
     * Adapter data; after setItems runs with a non-null list, index 0 holds originalBean, and
     * positions sent to the listener index into this list.
     */
    public List<DbStoreBean> items;
    public Context context;
    /**
     * -1 means nothing is selected and 0 means the original image; binding compares each position
     * against it to show the check icon and lift the row.
     */
    public int selectedPosition;
    /**
     * Selection before the last change, kept so the row that lost its highlight can be redrawn.
     */
    public int previousPosition;
    /**
     * Filter most recently picked for sending to the listener; selectItem, setFilterPkg and
     * onCompare overwrite it.
     */
    public GPUImageFilter selectedFilter;
    /**
     * One plain GPUImageFilter created per adapter, passed for row 0 and for the compare-press
     * preview, so the same instance is sent each time.
     */
    public GPUImageFilter originalFilter;
    /**
     * Compared against 3: in that mode a tap on the already selected row re-sends the current
     * filter, and resetState does not notify the listener.
     */
    public int filterType;
    public FilterSelectListener listener;
    /**
     * 激励广告解锁资源
     */
    public ResourceLockDialog adView;
    /**
     * 默认图片当做一个资源，packageName作为唯一标记
     */
    public DbStoreBean originalBean = new DbStoreBean("original", "com.filter.plugins.original");

    /**
     * items must exist before setItems runs, because setItems clears and refills it; a null list
     * leaves zero rows and no original entry.
     */
    public FilterAdapter2(Context context, int filterType, List<DbStoreBean> items, FilterSelectListener listener) {
        this.items = new ArrayList<>();
        this.selectedPosition = -1;
        this.previousPosition = -1;
        this.context = context;
        this.originalFilter = new GPUImageFilter();
        this.setItems(items);
        this.filterType = filterType;
        this.listener = listener;
        adView = new ResourceLockDialog(context);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Every holder is created by onCreateViewHolder, so this cast holds.
        final FilterViewHolder viewHolder = (FilterViewHolder) holder;
        final DbStoreBean bean = items.get(position);
        viewHolder.nameView.setText(bean.getName());
        // Clears the icon before Glide loads, so a recycled holder does not keep showing another
        // row's thumbnail in the meantime.
        viewHolder.iconView.setImageResource(R.drawable.cornor_5dp_bg);
        updateLockState(bean, viewHolder);
        // Rounded 5 dp corners plus a store placeholder, shared by both load branches below.
        RequestOptions requestOptions = RequestOptions.bitmapTransform(
                new RoundedCorners(DensityUtil.dpToPx(CameraApp.getApplication(), 5))
        ).placeholder(R.drawable.store_default);
        // Row 0 draws a bundled image instead of loading the bean's tab URL.
        if (position == 0) {
            // 第一个是原图
            RequestBuilder<Drawable> drawableTypeRequest
                    = Glide.with(context).load(R.mipmap.filter_original);
            drawableTypeRequest.apply(requestOptions);
            drawableTypeRequest.into(viewHolder.iconView);
        } else {
            RequestBuilder<Drawable> drawableTypeRequest
                    = Glide.with(context).load(bean.getTabUrl());
            drawableTypeRequest.apply(requestOptions);
            drawableTypeRequest.into(viewHolder.iconView);
        }
        // 点击进行滤镜的应用或更新下载滤镜资源
        viewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 资源是否安装
                if (bean.isInstall() || isDownloadComplete(bean)) {
                    // A downloader status of 3 for this filter makes the tap do nothing, even when
                    // the bean is marked installed.
                    if (isDownloadComplete(bean)) {
                        return;
                    }
                    // 资源已经下载安装
                    if (position != selectedPosition) {
                        // 是否免费
                        if (!VipUtil.isVip() && bean.isLock()) {
                            // 看视频解锁资源
                            FilterBean filterBean = ResourceDatabase.getInstance(CameraApp.getApplication())
                                    .filterDao().findByPackageName(bean.getPackageName());
                            // A missing database row or an unexpired unlock falls through to
                            // selectItem; only an expired unlock opens the ad and stops here.
                            if (filterBean != null && FacebookUtil.isUnlockExpired(filterBean.getWatchVideoTime())) {
                                if (adView != null) {
                                    // This callback runs the same whatever canUse is: it records a
                                    // new watch time and hides the ad mask, and the filter is
                                    // applied only on a later tap.
                                    adView.openAd(context, bean, new AdDismissCallback() {
                                        @Override
                                        public void onResult(boolean canUse) {
                                            // The bean keeps the current time, while the database
                                            // stores the current time plus timeOffset.
                                            bean.setWatchVideoTime(System.currentTimeMillis() + "");
                                            ResourceDatabase.getInstance(CameraApp.getApplication())
                                                    .filterDao().updateWatchVideoTime(
                                                    (System.currentTimeMillis() 
                                                            + FacebookUtil.timeOffset) + "", 
                                                    bean.getPackageName());
                                            viewHolder.videoMaskLayout.setVisibility(View.GONE);
                                            // Broadcasts that the unlock finished for this
                                            // package.
                                            ResourceBroadcasts.sendWatchVideoFinish(
                                                    CameraApp.getApplication(), 
                                                    bean.getPackageName());
                                        }
                                    });
                                }
                                // Stops here so the filter is not applied before the ad result
                                // arrives.
                                return;
                            }
                        }
                        // 资源免费或可使用执行应用
                        selectItem(viewHolder, bean, position);
                    } else if (filterType == 3) {
                        // 已选中时重新应用当前滤镜
                        if (listener != null) {
                            // Re-sends without reloading: row 0 sends originalFilter, any other
                            // row sends the cached selectedFilter, with false as the last
                            // argument.
                            listener.onFilterSelected(selectedPosition == 0 ? originalFilter :
                                    selectedFilter, selectedPosition, false);
                        }
                    }
                } else {
                    // VIP不需要付费解锁，其他情况需要VIP获取方式解锁
                    if (VipUtil.isVip()) {
                        // VIP users download straight away, skipping both the pay lock and the ad
                        // lock.
                        startDownload(bean, viewHolder, position);
                    } else if (bean.isNeedPay()) {
                        // 需要付费的跳转订阅页面，AR贴纸与其他资源的入口类型不同
                        ResourceType type = StoreUtil.getResourceType(bean.getPackageName());
                        SubscribeActivity.startActivity(context, type == ResourceType.AR_STICKER ? 3 : 2);
                    } else if (bean.isLock() && FacebookUtil.isUnlockExpired(bean.getWatchVideoTime())) {
                        // 资源需要解锁，看广告解锁
                        if (adView != null) {
                            // Here the download starts only when canUse is true, and it is started
                            // without a listener, so this row's ring is not updated until the row
                            // is bound again.
                            adView.openAd(context, bean, new AdDismissCallback() {
                                @Override
                                public void onResult(boolean canUse) {
                                    if (canUse) {
                                        bean.setWatchVideoTime(System.currentTimeMillis() + "");
                                        ResourceDownloader.getInstance().startStoreDownload(bean, null);
                                        viewHolder.videoMaskLayout.setVisibility(View.GONE);
                                        ResourceBroadcasts.sendWatchVideoFinish(CameraApp.getApplication(), bean.getPackageName());
                                    }
                                }
                            });
                        }
                    } else {
                        // 免费资源直接下载
                        startDownload(bean, viewHolder, position);
                    }
                }
            }
        });
        // The selected row swaps its name label for the check icon.
        viewHolder.nameView.setVisibility(position == selectedPosition ? View.GONE : View.VISIBLE);
        viewHolder.selectIcon.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
        // The download overlay is shown for every bean that is not installed; the ring and icon
        // inside it depend on the downloader status.
        viewHolder.downloadLayout.setVisibility(bean.isInstall() ? View.GONE : View.VISIBLE);
        if (!bean.isInstall()) {
            viewHolder.progressView.setVisibility(isDownloadComplete(bean) ?
                    View.VISIBLE : View.GONE);
            viewHolder.downloadIcon.setVisibility(isDownloadComplete(bean) ?
                    View.GONE : View.VISIBLE);
            // Progress is read back from the downloader on each bind, so a row scrolled back into
            // view shows the current value.
            if (isDownloadComplete(bean)) {
                // 获取下载进度
                int progress = ResourceDownloader.getInstance().getDownloadProgress(ResourceType.FILTER,
                        bean.getDownloadFileUrl(), bean.getPackageName());
                viewHolder.progressView.setProgress(progress);
            }
        }
        // The selected row is set straight to the lifted offset, so rebinding it does not replay
        // the lift; other rows animate back to 0 over 200 ms.
        if (selectedPosition == position) {
            viewHolder.contentLayout.setTranslationY(-itemMargin);
        } else {
            viewHolder.contentLayout.animate().translationY(0).setDuration(200).start();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.adapter_new_filter_list, parent, false);
        return new FilterViewHolder(view);
    }

    /**
     * 刷新滤镜的状态
     */
    @Override
    public void refreshData() {
        // Clears the selection without redrawing; resetState notifies the adapter right after
        // calling this.
        selectedPosition = -1;
        previousPosition = -1;
    }

    /**
     * 重新加载下载滤镜
     */
    @Override
    public void reloadData() {
        // doInBackground collects the downloaded filters whose zip still exists; onPostExecute
        // then marks rows installed or not and drops a selection whose filter is gone.
        AsyncTask<Void, Void, List<FilterBean>> asyncTask = new AsyncTask<Void, Void, List<FilterBean>>() {
            @Override
            public List<FilterBean> doInBackground(Void... voids) {
                List<FilterBean> filterBeanList = FilterRepository.getFilters();
                List<FilterBean> fileRemoveList = new ArrayList<>();
                if (filterBeanList != null) {
                    for (FilterBean filterBean : filterBeanList) {
                        // Example: a filter flagged as downloaded whose zip path no longer exists
                        // goes into fileRemoveList and is treated as deleted.
                        if (filterBean.isDownload() && !FileUtils.fileExists(filterBean.getZipPath())) {
                            // 当前滤镜已经下载但文件不存在的已删除处理
                            fileRemoveList.add(filterBean);
                        }
                    }
                    // 取差集，正常已下载的列表
                    filterBeanList.removeAll(fileRemoveList);
                }
                return filterBeanList;
            }

            @Override
            public void onPostExecute(List<FilterBean> filterBeans) {
                if (items != null && items.size() > 0) {
                    // 更新滤镜列表中的滤镜状态
                    for (DbStoreBean storeBean : items) {
                        // Scanning for a row stops at the first match, which marks it installed
                        // and copies that zip path; each non-matching filter before the match
                        // clears installed. The original row matches on the first filter in the
                        // list. With an empty list, install flags are left unchanged.
                        for (FilterBean filterBean : filterBeans) {
                            if (storeBean.getPackageName().equals(filterBean.getPackageName())
                                    || storeBean.getPackageName().equals(originalBean.getPackageName())) {
                                storeBean.setInstall(true);
                                storeBean.setZipPath(filterBean.getZipPath());
                                break;
                            }
                            storeBean.setInstall(false);
                        }
                    }
                }
                // 更新下载到的或者删除滤镜后滤镜列表界面
                boolean isClose = true;
                String pkg = getFilterPkg();
                if (!TextUtils.isEmpty(pkg)) {
                    for (int i = 0; i < filterBeans.size(); i++) {
                        if (pkg.equals(filterBeans.get(i).getPackageName())) {
                            isClose = false;
                            break;
                        }
                    }
                }
                // 选中的滤镜已不存在时恢复原图
                if (isClose && !TextUtils.isEmpty(pkg)) {
                    selectedPosition = -1;
                    previousPosition = -1;
                    if (listener != null) {
                        listener.onFilterSelected(originalFilter, 0, false);
                    }
                }
                // Redraws every row, because install flags may have changed on any of them.
                notifyDataSetChanged();
            }
        };
        asyncTask.execute();
    }

    /**
     * 获取正在使用的滤镜包名
     *
     * @return 滤镜包名
     */
    @Override
    public String getFilterPkg() {
        // Returns null when nothing is selected or the index is past the end; for example, with
        // selectedPosition 2, three rows give row 2's package and two rows give null.
        String pkg = null;
        if (null != items && selectedPosition != -1) {
            if (items.size() > selectedPosition) {
                DbStoreBean selectBean = items.get(selectedPosition);
                if (selectBean != null) {
                    pkg = selectBean.getPackageName();
                }
            }
        }
        return pkg;
    }

    @Override
    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Applies the same bounds checks as getFilterPkg, returning the bean instead of its package.
     */
    public DbStoreBean getSelectedBean() {
        DbStoreBean selectedBean = null;
        if (selectedPosition != -1) {
            if (items != null && items.size() > selectedPosition) {
                selectedBean = items.get(selectedPosition);
            }
        }
        return selectedBean;
    }

    /**
     * 刷新被选中的条目
     */
    public final void notifySelectionChanged() {
        // Redraws the row that lost and the row that gained the selection; binding decides the
        // highlight from selectedPosition.
        notifyItemChanged(previousPosition);
        notifyItemChanged(selectedPosition);
    }

    /**
     * 重置滤镜的选择状态
     *
     * @param isNotify 是否需要通知滤镜改变
     */
    @Override
    public void resetState(boolean isNotify) {
        // The selection is cleared before notifying, so every row rebinds as unselected.
        refreshData();
        notifyDataSetChanged();
        // The position sent is -1, because refreshData has already run.
        if (filterType != 3 && listener != null && isNotify) {
            listener.onFilterSelected(originalFilter, selectedPosition, true);
        }
    }

    @Override
    public void release(boolean isDestroy) {
    }

    /**
     * Only the old row is rebound; the new row is changed directly on its holder so its lift
     * animates instead of jumping.
     */
    public final void selectItem(FilterViewHolder viewHolder, DbStoreBean bean, int position) {
        previousPosition = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(previousPosition);
        viewHolder.selectIcon.setVisibility(View.VISIBLE);
        viewHolder.nameView.setVisibility(View.GONE);
        viewHolder.contentLayout.animate().translationY(-itemMargin)
                .setDuration(200).start();
        // Row 0 reuses originalFilter; any other row loads a new filter from the bean's zip path
        // and package name.
        if (selectedPosition == 0) {
            this.selectedFilter = originalFilter;
        } else {
            this.selectedFilter = FilterPluginLoader.loadFilter(context, bean.getZipPath(), bean.getPackageName());
        }
        if (listener != null) {
            listener.onFilterSelected(selectedFilter, selectedPosition, true);
        }
    }

    @Override
    public GPUImageFilter getFilter() {
        // Returns null when nothing is selected, originalFilter at position 0. Otherwise it
        // loads a new filter instance from the zip on every call.
        if (items.size() > selectedPosition && selectedPosition != -1) {
            if (selectedPosition == 0) {
                return originalFilter;
            }
            DbStoreBean bean = items.get(selectedPosition);
            return FilterPluginLoader.loadFilter(context, bean.getZipPath(), bean.getPackageName());
        }
        return null;
    }

    /**
     * 更新资源的锁定状态
     *
     * @param bean         资源
     * @param viewHolder   条目视图
     */
    public final void updateLockState(DbStoreBean bean, FilterViewHolder viewHolder) {
        // Checks run in priority order: VIP hides both masks, then the pay lock shows the VIP
        // mask, then the ad lock shows the video mask, and otherwise both are hidden.
        if (VipUtil.isVip()) {
            // VIP
            viewHolder.vipMask.setVisibility(View.GONE);
            viewHolder.videoMaskLayout.setVisibility(View.GONE);
        } else if (bean.isNeedPay()) {
            // VIP锁定
            viewHolder.vipMask.setVisibility(View.VISIBLE);
            viewHolder.videoMaskLayout.setVisibility(View.GONE);
        } else if (bean.isLock()) {
            // 激励广告
            viewHolder.vipMask.setVisibility(View.GONE);
            viewHolder.videoMaskLayout.setVisibility(View.VISIBLE);
        } else {
            // 免费
            viewHolder.vipMask.setVisibility(View.GONE);
            viewHolder.videoMaskLayout.setVisibility(View.GONE);
        }
    }

    /**
     * True only when the downloader status for this filter's URL and package equals 3; both the
     * click handler and binding depend on it.
     */
    public final boolean isDownloadComplete(DbStoreBean dbStoreBean) {
        int status = ResourceDownloader.getInstance().getDownloadStatus(ResourceType.FILTER,
                dbStoreBean.getDownloadFileUrl(), dbStoreBean.getPackageName());
        return 3 == status;
    }


    /**
     * Switches the row to the progress ring at once, before the downloader reports anything.
     */
    public void startDownload(DbStoreBean bean, final FilterViewHolder viewHolder,
                              final int position) {
        viewHolder.progressView.setVisibility(View.VISIBLE);
        viewHolder.downloadIcon.setVisibility(View.GONE);
        ResourceDownloader.getInstance().startStoreDownload(bean,
                new ActivityDownloadListener((Activity) context) {
                    @Override
                    public void onProgress(BaseDownloadTask task, int progress) {
                        viewHolder.progressView.setProgress(progress);
                    }

                    @Override
                    public void onCompleted(BaseDownloadTask task) {
                        // 注意：下载成功后不会立即提供应用，只用待用户点击后再应用
                        notifyItemChanged(position);
                    }

                    @Override
                    public void onError(BaseDownloadTask task, Throwable e) {
                        // On failure the row is also rebound, so its icon and ring follow the
                        // downloader status again.
                        notifyItemChanged(position);
                    }
                });
    }

    @Override
    public void onCompare(boolean isPress) {
        // While pressed the original filter is shown. On release, getFilter reloads the selected
        // filter, which is then cached. Both cases send false as the last argument.
        if (listener != null) {
            if (isPress) {
                listener.onFilterSelected(originalFilter, selectedPosition, false);
            } else {
                selectedFilter = getFilter();
                listener.onFilterSelected(selectedFilter, selectedPosition, false);
            }
        }
    }

    @Override
    public void setFilterPkg(String pkg) {
        // Finds the first row whose package equals pkg and moves the old selection into
        // previousPosition. For example, with row 1 selected and pkg found at row 4, row 4's
        // filter is loaded and sent; if pkg is found at row 1, nothing else happens.
        if (null != items) {
            for (int i = 0; i < items.size(); i++) {
                if (pkg.equals(items.get(i).getPackageName())) {
                    previousPosition = selectedPosition;
                    selectedPosition = i;
                    break;
                }
            }
            // 滤镜不相等的情况
            if (selectedPosition != previousPosition) {
                DbStoreBean selectBean = items.get(selectedPosition);
                selectedFilter = selectedPosition == 0 ? originalFilter : FilterPluginLoader.loadFilter(context, selectBean.getZipPath(),
                        selectBean.getPackageName());
                // A null from the loader is not sent, but both rows are still redrawn.
                if (listener != null && selectedFilter != null) {
                    listener.onFilterSelected(selectedFilter, selectedPosition, true);
                }
                notifySelectionChanged();
            }
        }
    }

    public final void setItems(List<DbStoreBean> newItems) {
        // Example: given A (installed, zip missing) and B (not installed), A is dropped and the
        // rows become original, B. Beans that are not installed are kept even without a zip.
        List<DbStoreBean> fileRemoveList = new ArrayList<>();
        if (newItems != null) {
            for (DbStoreBean bean : newItems) {
                if (bean.isInstall()) {
                    if (!FileUtils.fileExists(bean.getZipPath())) {
                        fileRemoveList.add(bean);
                    }
                }
            }
            newItems.removeAll(fileRemoveList);
            // The existing list object is refilled rather than replaced, so the adapter keeps one
            // list instance.
            this.items.clear();
            // 第一个默认为原图
            this.items.add(originalBean);
            this.items.addAll(newItems);
        }
    }

    /**
     * Holds the row's views, looked up once per inflated layout, so binding does not search for
     * them again.
     */
    public class FilterViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView nameView;
        public ImageView selectIcon;
        public LinearLayout contentLayout;

        public RelativeLayout downloadLayout;
        public ImageView downloadIcon;
        public ProgressCircleView progressView;
        /**
         * VIP需要解锁
         */
        public ImageView vipMask;
        /**
         * 激励广告需要解锁
         */
        public LinearLayout videoMaskLayout;

        public FilterViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.filter_icon);
            videoMaskLayout = itemView.findViewById(R.id.video_mask_layout);
            vipMask = itemView.findViewById(R.id.vip_mask);
            nameView = itemView.findViewById(R.id.filter_name);
            selectIcon = itemView.findViewById(R.id.filter_select_icon);
            contentLayout = itemView.findViewById(R.id.content_layout);
            downloadLayout = itemView.findViewById(R.id.filter_download_layout);
            downloadIcon = itemView.findViewById(R.id.filter_download_icon);
            progressView = itemView.findViewById(R.id.download_progress);
        }

    }
}
