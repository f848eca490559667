/*
 * Binds a list of live filter entries to RecyclerView cells, tracks one selected position, and
 * loads the matching GPUImageFilter through FilterPluginLoader whenever the selection changes.
 * setItems prunes the incoming list and preloads the first entry's filter. onBindViewHolder draws
 * each cell's lock mask, selection state and download state. Its click handler then does one of
 * three things: switches the selection and notifies the FilterSelectListener, opens the
 * subscription screen, or starts a download through downloadItem. Download callbacks call
 * notifyItemChanged, so the cell is rebound from the bean flags and the downloader's current
 * status. selectedPosition, lastPosition and currentFilter are shared between binding, click
 * handling and the getters.
 */
package com.miritix.camera.android.livewallpaper.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miritix.camera.android.ad.view.ResourceLockDialog;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.contant.AppConstants;
import com.miritix.camera.android.database.livefilter.LiveFilterBean;
import com.miritix.camera.android.download.ActivityDownloadListener;
import com.miritix.camera.android.download.ResourceDownloader;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.edit.filter.utils.FilterPluginLoader;
import com.miritix.camera.android.edit.filter.utils.FilterSelectListener;
import com.miritix.camera.android.edit.ui.ProgressCircleView;
import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.livewallpaper.util.WallpaperItemIconManager;
import com.miritix.camera.android.subscribe.ui.SubscribeActivity;
import com.miritix.camera.android.util.DensityUtil;
import com.miritix.camera.android.util.FileUtils;
import com.miritix.camera.android.vip.util.VipUtil;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.sq.magic.camera.R;

import java.util.ArrayList;
import java.util.List;

public class WallpaperAdapter extends RecyclerView.Adapter {

    /**
     * 17dp converted to pixels for the application's display; the selected cell's content is
     * lifted upward by this amount.
     */
    public final int cornerRadius = DensityUtil.dpToPx(CameraApp.getApplication(), 17.0F);
    public List<LiveFilterBean> filters = new ArrayList<>();
    public Context context;
    public GPUImageFilter currentFilter;
    public WallpaperItemIconManager iconManager;
    /**
     * Index into filters of the highlighted cell; it starts at 0, so the first entry, whose filter
     * setItems preloads into currentFilter, is shown as selected.
     */
    public int selectedPosition = 0;
    /**
     * Previously selected index, kept only so its cell can be rebound when the selection moves; it
     * stays -1 until the first change.
     */
    public int lastPosition = -1;
    public FilterSelectListener filterListener;

    public WallpaperAdapter(Context context, List<LiveFilterBean> items, FilterSelectListener
            filterListener) {
        new LiveFilterBean("com.filter.plugins.livefilter.original", "original",
                AppConstants.modeOne, 0, false, false, ResourceType.LIVEFILTER);
        this.context = context;
        this.currentFilter = new GPUImageFilter();
        this.setItems(items);
        this.filterListener = filterListener;
        iconManager = new WallpaperItemIconManager();
        new ResourceLockDialog(context);

    }

    public void setIconAnimationEnabled(boolean enable) {
        // Guarded because iconManager is a public field that other code could set to null.
        if (null != iconManager) {
            iconManager.clearCache(enable);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_wallpaper_list,
                viewGroup, false);
        return new WallpaperViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final WallpaperViewHolder viewHolder = (WallpaperViewHolder) holder;
        final LiveFilterBean item = filters.get(position);

        viewHolder.nameView.setText(item.getName());
        viewHolder.iconView.setTag(item);

        // Subscribers never see the pro mask; others see it when the item is locked or needs
        // payment, the same test the click handler uses to send them to the subscription screen.
        boolean isVip = VipUtil.isVip();
        if (isVip) {
            viewHolder.proMaskView.setVisibility(View.GONE);
        } else {
            viewHolder.proMaskView.setVisibility(item.isLock() || item.isNeedPay() ? View.VISIBLE : View.GONE);
        }

        //清空下，防止有些情况下复用问题
        viewHolder.iconView.setImageResource(R.drawable.cornor_5dp_bg);
        viewHolder.imageLayout.setVisibility(View.VISIBLE);
        iconManager.loadIcon(viewHolder.iconView, item);
        viewHolder.itemRootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is treated as usable when the bean is marked downloaded or the
                // downloader reports status 3; if the downloader reports status 3, the handler
                // returns at once and the tap does nothing.
                if (item.isDownload() || isDownloaded(item)) {
                    if (isDownloaded(item)) return;
                    // Tapping the already selected cell re-sends the existing currentFilter with
                    // the flag false instead of loading it again.
                    if (position == selectedPosition) {
                        if (null != filterListener) {
                            filterListener.onFilterSelected(currentFilter, selectedPosition,
                                    false);
                        }
                        return;
                    }

                    // lastPosition must capture the old index before selectedPosition is
                    // overwritten, so that notifyItemChanged rebinds the old cell, which then
                    // drops its lift and shows its name again; e.g. selection 2, tap 5:
                    // lastPosition=2, selectedPosition=5, and cell 2 is rebound.
                    lastPosition = selectedPosition;
                    selectedPosition = position;
                    notifyItemChanged(lastPosition);
                    // This cell is updated in place rather than rebound, so its select icon,
                    // hidden name and 300 ms lift are applied directly here.
                    viewHolder.selectIconView.setVisibility(View.VISIBLE);
                    viewHolder.nameView.setVisibility(View.GONE);
                    viewHolder.contentLayout.animate().translationY(-cornerRadius)
                            .setDuration(300).start();
                    // A new filter is loaded from the item's zip on each selection change and
                    // becomes currentFilter, which later taps on the same cell report.
                    currentFilter = FilterPluginLoader.loadFilter(context, item
                            .getZipPath(), item.getPackageName());
                    if (null != filterListener) {
                        filterListener.onFilterSelected(currentFilter, selectedPosition, true);
                    }
                } else {
                    //如果当前item不能使用直接下载,必须升级
                    if (!VipUtil.isVip() && (item.isLock() || item.isNeedPay())) {
                        SubscribeActivity.startActivity(context, 11);
                        return;
                    }
                    downloadItem(item, viewHolder, position);
                }
            }
        });

        // Selection visuals are reset on every bind because holders are reused: the selected cell
        // shows the select icon and hides its name, and every other cell does the reverse.
        viewHolder.selectIconView.setVisibility(position == selectedPosition ? View.VISIBLE :
                View.GONE);
        viewHolder.nameView.setVisibility(position == selectedPosition ? View.GONE : View
                .VISIBLE);

        // The download area shows only for items not marked downloaded; inside it, downloader
        // status 3 shows the progress circle filled from the downloader's stored progress, and any
        // other status shows the download icon.
        viewHolder.downloadLayout.setVisibility(item.isDownload() ? View.GONE : View.VISIBLE);
        if (!item.isDownload()) {
            viewHolder.progressView.setVisibility(isDownloaded(item) ? View.VISIBLE : View.GONE);
            viewHolder.downloadIconView.setVisibility(isDownloaded(item) ? View.GONE : View
                    .VISIBLE);
            if (isDownloaded(item)) {
                int progress = ResourceDownloader.getInstance().getDownloadProgress(ResourceType
                        .LIVEFILTER, item.getDownloadUrl(), item.getPackageName());
                viewHolder.progressView.setProgress(progress);
            }
        }

        // The selected cell is lifted at once without animation, while every other cell animates
        // back to 0 over 300 ms, so a cell that lost the selection slides down when rebound.
        if (selectedPosition == position) {
            viewHolder.contentLayout.setTranslationY(-cornerRadius);
        } else {
            viewHolder.contentLayout.animate().translationY(0).setDuration(300).start();
        }

    }

    public LiveFilterBean getSelectedItem() {
        // Returns null whenever selectedPosition is not a valid index, e.g. an empty list with
        // selectedPosition 0.
        if (filters.size() > selectedPosition) {
            return filters.get(selectedPosition);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return filters != null ? filters.size() : 0;
    }

    public String getSelectedName() {
        if (filters.size() > selectedPosition) {
            return filters.get(selectedPosition).getPackageName();
        }
        return null;
    }

    public GPUImageFilter createSelectedFilter() {
        // Unlike currentFilter, this loads a new filter instance from the selected item's zip on
        // every call.
        if (filters.size() > selectedPosition) {
            LiveFilterBean item = filters.get(selectedPosition);
            return FilterPluginLoader.loadFilter(context, item.getZipPath(), item
                    .getPackageName());
        }
        return null;
    }

    /**
     * Switches the cell to its progress state at once and leaves later updates to the download
     * callbacks; context is cast to Activity, so the adapter must have been built with an
     * Activity.
     */
    public void downloadItem(final LiveFilterBean item, final WallpaperViewHolder holder, final
    int position) {
        holder.progressView.setVisibility(View.VISIBLE);
        holder.downloadIconView.setVisibility(View.GONE);

        ResourceDownloader.getInstance().startLiveFilterDownload(item,
                new ActivityDownloadListener((Activity) context) {
                    @Override
                    public void onProgress(BaseDownloadTask baseDownloadTask, int totalSoFarBytes) {
                        // The callback's value is passed straight to the progress view without
                        // scaling.
                        holder.progressView.setProgress(totalSoFarBytes);
                    }

                    @Override
                    public void onCompleted(BaseDownloadTask baseDownloadTask) {
                        // Completion and error both rebind the cell, so onBindViewHolder redraws
                        // it from the bean flags and the downloader status.
                        notifyItemChanged(position);
                    }

                    @Override
                    public void onError(BaseDownloadTask task, Throwable e) {
                        notifyItemChanged(position);
                    }
                });
    }

    /**
     * Drops beans marked downloaded whose zip file no longer exists, removing them from the
     * caller's own list, then replaces filters with the rest; e.g. three beans where one
     * downloaded zip is gone leave two. A null list leaves filters unchanged. currentFilter is
     * then reloaded from the first entry when the list is not empty.
     */
    public final void setItems(List<LiveFilterBean> items) {

        ArrayList<LiveFilterBean> errorItems = new ArrayList<>();
        if (null != items) {
            for (LiveFilterBean item : items) {
                if (item.isDownload() && !FileUtils.fileExists(item.getZipPath())) {
                    errorItems.add(item);
                }
            }
            items.removeAll(errorItems);
            filters.clear();
            filters.addAll(items);
        }


        if (!filters.isEmpty()) {
            currentFilter = FilterPluginLoader.loadFilter(context, filters.get(0).getZipPath(),
                    filters.get(0).getPackageName());
        }
    }

    public final boolean isDownloaded(LiveFilterBean item) {
        // True only when the downloader's status for this item's URL and package name equals 3.
        return 3 == ResourceDownloader.getInstance().getDownloadStatus(ResourceType.LIVEFILTER, item
                .getDownloadUrl(), item
                .getPackageName());
    }

    /**
     * Holds one cell's views, looked up once per inflated item so binding does not repeat
     * findViewById.
     */
    public class WallpaperViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public ImageView proMaskView;
        public TextView nameView;
        public ImageView selectIconView;
        public RelativeLayout itemRootLayout;
        public RelativeLayout downloadLayout;
        public LinearLayout contentLayout;
        public LinearLayout imageLayout;
        public ImageView downloadIconView;
        public ProgressCircleView progressView;

        public WallpaperViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.wallpaper_icon);
            proMaskView = (ImageView) itemView.findViewById(R.id.pro_mask);
            nameView = (TextView) itemView.findViewById(R.id.wallpaper_name);
            selectIconView = (ImageView) itemView.findViewById(R.id.wallpaper_select_icon);
            imageLayout = (LinearLayout) itemView.findViewById(R.id.image_layout);
            itemRootLayout = (RelativeLayout) itemView.findViewById(R.id.wallpaper_item_root_layout);
            downloadLayout = (RelativeLayout) itemView.findViewById(R.id.wallpaper_download_layout);
            downloadIconView = (ImageView) itemView.findViewById(R.id.wallpaper_download_icon);
            progressView = (ProgressCircleView) itemView.findViewById(R.id.download_progress);
            contentLayout = (LinearLayout) itemView.findViewById(R.id.content_layout);
        }
    }

}
