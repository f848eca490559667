/*
 * Backs the filter strip of the editor: a RecyclerView adapter over FilterBeans whose first row is
 * always a built-in original entry mapped to a plain GPUImageFilter. The selection lives in
 * selectedPosition and previousPosition, with -1 meaning none. A tap, setFilterPkg or a reload
 * changes it, loads the chosen filter from the bean's zip through FilterPluginLoader and reports
 * it to the FilterSelectListener. Beans marked downloaded whose zip is missing are dropped
 * whenever the list is filled. Taps are gated by download status 3, by payment when filterType is
 * 3, and by a reward ad for locked beans whose unlock has expired. Binding shows lock masks,
 * download progress and lifts the selected row.
 */
package com.miritix.camera.android.edit.filter.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.miritix.camera.android.ad.util.AdDismissCallback;
import com.miritix.camera.android.ad.view.ResourceLockDialog;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.contant.AppConstants;
import com.miritix.camera.android.database.ResourceDatabase;
import com.miritix.camera.android.database.FilterRepository;
import com.miritix.camera.android.database.filter.FilterBean;
import com.miritix.camera.android.download.ResourceDownloader;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.edit.filter.FilterListItemIconManager;
import com.miritix.camera.android.edit.filter.utils.FilterItem;
import com.miritix.camera.android.edit.filter.utils.FilterPluginLoader;
import com.miritix.camera.android.edit.filter.utils.FilterSelectListener;
import com.miritix.camera.android.edit.ui.ProgressCircleView;
import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.store.ResourceBroadcasts;
import com.miritix.camera.android.subscribe.ui.SubscribeActivity;
import com.miritix.camera.android.util.AsyncTask;
import com.miritix.camera.android.util.DensityUtil;
import com.miritix.camera.android.util.FacebookUtil;
import com.miritix.camera.android.util.FileUtils;
import com.miritix.camera.android.vip.util.VipUtil;
import com.sq.magic.camera.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述:滤镜adapter
 */

public class FilterAdapter extends RecyclerView.Adapter implements FilterItem<FilterBean> {

    public Context context;
    /**
     * 10dp in pixels; the selected row's content is shifted up by this amount.
     */
    public final int itemPadding;
    /**
     * After setFilterList or reloadData with a non-null list, index 0 is always originalFilter.
     */
    public List<FilterBean> filterList;
    /**
     * Plain filter used for the original row, for compare mode and for clearing a selection.
     */
    public GPUImageFilter emptyFilter;
    /**
     * Last filter loaded on selection or compare release; it is sent again when the selected row
     * is tapped while filterType is 3.
     */
    public GPUImageFilter currentFilter;
    public FilterBean originalFilter = new FilterBean("com.filter.plugins.original",
            "original", AppConstants.modeOne, 0, false, false, ResourceType.FILTER);

    public int filterType;

    public ResourceLockDialog adView;

    public FilterSelectListener selectListener;

    /**
     * -1 means no selection. previousPosition keeps the earlier index so both rows can be rebound
     * after a change.
     */
    public int selectedPosition = -1;
    public int previousPosition = -1;

    public FilterListItemIconManager iconManager;

    /**
     * filterList must exist before setFilterList runs, because that method clears and refills it.
     */
    public FilterAdapter(Context context, int type, List<FilterBean> list, FilterSelectListener listener) {
        itemPadding = DensityUtil.dpToPx(CameraApp.getApplication(), 10.0F);
        filterList = new ArrayList<>();
        this.context = context;
        emptyFilter = new GPUImageFilter();
        setFilterList(list);
        filterType = type;
        adView = new ResourceLockDialog(context);
        selectListener = listener;
        iconManager = new FilterListItemIconManager();
    }

    @Override
    public int getItemCount() {
        if (filterList != null) {
            return filterList.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final FilterViewHolder viewHolder = (FilterViewHolder) holder;
        // The icon is reset to a placeholder before loadIcon, so a recycled holder does not keep
        // the previous bean's image; the tag ties the view to this bean.
        final FilterBean bean = filterList.get(position);
        viewHolder.nameView.setText(bean.getName());
        viewHolder.iconView.setTag(bean);
        viewHolder.iconView.setImageResource(R.drawable.cornor_5dp_bg);
        updateLockState(bean, viewHolder);
        iconManager.loadIcon(viewHolder.iconView, bean);
        viewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while the bean's download status is 3.
                if (isFilterDownloaded(bean)) {
                    return;
                }

                // Tapping the selected row again does nothing, unless filterType is 3. Then it
                // resends the current filter, or emptyFilter for row 0, with the flag false.
                if (position == selectedPosition) {
                    if (filterType != 3) {
                        return;
                    }

                    if (null != selectListener) {
                        selectListener.onFilterSelected(selectedPosition == 0 ? emptyFilter : currentFilter, selectedPosition, false);
                    }
                    return;
                }
                if (filterType == 3 && bean.isNeedPay() && !VipUtil.isVip()) {
                    SubscribeActivity.startActivity(context, 9);
                    return;
                }

                // A non-VIP tap on a locked bean whose unlock has expired opens the ad dialog
                // instead of selecting. On its result, the new watch time (now plus timeOffset, as
                // a string) is stored on the bean and in the database, the video mask is hidden
                // and a broadcast is sent.
                if (!VipUtil.isVip() && bean.isLock() && FacebookUtil.isUnlockExpired(bean.getWatchVideoTime())) {
                    if (adView != null) {
                        adView.openAd(context, bean, new AdDismissCallback() {
                            @Override
                            public void onResult(boolean isDismissAfterReward) {
                                bean.setWatchVideoTime(System.currentTimeMillis() + FacebookUtil.timeOffset + "");
                                ResourceDatabase.getInstance(CameraApp.getApplication()).filterDao().updateWatchVideoTime(System.currentTimeMillis() + FacebookUtil.timeOffset + "", bean.getPackageName());
                                viewHolder.videoMaskLayout.setVisibility(View.GONE);
                                ResourceBroadcasts.sendWatchVideoFinish(CameraApp.getApplication(), bean.getPackageName());
                            }
                        });
                    }
                } else {
                    selectItem(viewHolder, bean, position);
                }
            }
        });

        // The selected row shows the check icon in place of its name.
        viewHolder.nameView.setVisibility(position == selectedPosition ? View.GONE : View.VISIBLE);
        viewHolder.selectIcon.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
        // Only beans not yet downloaded show the download area; inside it, status 3 shows the
        // progress circle with the current progress, otherwise the download icon.
        viewHolder.downloadLayout.setVisibility(bean.isDownload() ? View.GONE : View.VISIBLE);

        if (!bean.isDownload()) {
            viewHolder.progressView.setVisibility(isFilterDownloaded(bean) ? View.VISIBLE : View.GONE);
            viewHolder.downloadIcon.setVisibility(isFilterDownloaded(bean) ? View.GONE : View.VISIBLE);
            if (isFilterDownloaded(bean)) {
                int downLoadProgress = ResourceDownloader.getInstance().getDownloadProgress(ResourceType.FILTER, bean.getDownloadUrl(), bean.getPackageName());
                viewHolder.progressView.setProgress(downLoadProgress);
            }
        }

        // On rebind, the selected row jumps straight to its lifted position. Other rows animate
        // back to zero over 300 ms, which is how the previously selected row drops after
        // notifyItemChanged.
        if (selectedPosition == position) {
            viewHolder.contentLayout.setTranslationY(-itemPadding);
        } else {
            viewHolder.contentLayout.animate().translationY(0).setDuration(300).start();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_new_filter_list, parent, false);
        return new FilterViewHolder(view);
    }

    @Override
    public void release(boolean clearCache) {
        if (iconManager != null) {
            iconManager.release(clearCache);
        }
    }

    @Override
    public void reloadData() {
        new AsyncTask<Void, Void, List<FilterBean>>() {
            @Override
            public List<FilterBean> doInBackground(Void... params) {
                // Fetches the stored filters and removes those marked downloaded whose zip file no
                // longer exists.
                List<FilterBean> list = FilterRepository.getFilters();
                List<FilterBean> deleteList = new ArrayList<>();
                if (list != null) {
                    for (FilterBean item : list) {
                        if (item.isDownload() && !FileUtils.fileExists(item.getZipPath())) {
                            deleteList.add(item);
                        }
                    }
                    list.removeAll(deleteList);

                }
                return list;
            }

            @Override
            public void onPostExecute(List<FilterBean> list) {
                // The selected package is read before the list is rebuilt, so the selection
                // follows the package even if its index moves. For example, "b" at index 3 that
                // lands at index 5 gives selectedPosition 5.
                String temp = getFilterPkg();
                filterList.clear();
                filterList.add(originalFilter);
                filterList.addAll(list);
                boolean clear = false;

                // clear ends true only when no entry matched. With [original, a, b] and temp "b":
                // i=0 and i=1 set clear to true, i=2 matches and resets it to false, so
                // selectedPosition is 2. With no selection, temp is empty and the positions stay
                // as they are.
                if (!TextUtils.isEmpty(temp)) {
                    for (int i = 0; i < filterList.size(); i++) {
                        if (temp.equals(filterList.get(i).getPackageName())) {
                            selectedPosition = i;
                            previousPosition = selectedPosition;
                            clear = false;
                            break;
                        } else {
                            clear = true;
                        }
                    }
                }

                // The previously selected package is gone: the selection is cleared and
                // emptyFilter is reported at position 0.
                if (clear && !TextUtils.isEmpty(temp)) {
                    selectedPosition = -1;
                    previousPosition = -1;
                    if (null != selectListener) {
                        selectListener.onFilterSelected(emptyFilter, 0, false);
                    }
                }
                notifyDataSetChanged();
            }
        }.execute();
    }

    @Override
    public GPUImageFilter getFilter() {
        // Loads a fresh filter from the bean's zip on every call, except position 0 which returns
        // emptyFilter. Returns null when nothing is selected or the index is past the list.
        if (selectedPosition != -1 && filterList.size() > selectedPosition) {
            if (selectedPosition == 0) {
                return emptyFilter;
            }
            FilterBean bean = filterList.get(selectedPosition);
            GPUImageFilter gpuImageFilter = FilterPluginLoader.loadFilter(context, bean.getZipPath(), bean.getPackageName());
            return gpuImageFilter;
        }
        return null;
    }

    @Override
    public String getFilterPkg() {
        // Returns null when nothing is selected or the index is past the end of the list.
        if (filterList != null) {
            if (selectedPosition != -1 && filterList.size() > selectedPosition) {
                FilterBean bean = filterList.get(selectedPosition);
                if (bean != null) {
                    return bean.getPackageName();
                }
            }
        }

        return null;
    }

    @Override
    public void setFilterPkg(String pkg) {
        if (filterList == null) {
            return;
        }
        // Picks the first bean with the given package. When filterType is 3, a non-VIP user asking
        // for a paid bean gets the subscribe screen and a toast, and the selection is untouched.
        for (int i = 0; i < filterList.size(); i++) {
            if (pkg.equals(filterList.get(i).getPackageName())) {
                if (filterType == 3) {
                    FilterBean bean = filterList.get(i);
                    if (!VipUtil.isVip() && bean.isNeedPay()) {
                        SubscribeActivity.startActivity(context, 9);
                        Toast.makeText(context, R.string.apply_lock_resource_tip, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                previousPosition = selectedPosition;
                selectedPosition = i;
                break;
            }
        }

        // Only a changed selection loads the filter, reports it with the flag true and rebinds
        // both rows. For example, moving from index 1 to 4 rebinds rows 1 and 4.
        if (selectedPosition != previousPosition) {
            FilterBean bean = filterList.get(selectedPosition);
            currentFilter = selectedPosition == 0 ? emptyFilter : FilterPluginLoader.loadFilter(context, bean.getZipPath(), bean.getPackageName());
            if (selectListener != null) {
                selectListener.onFilterSelected(currentFilter, selectedPosition, true);
            }
            refreshSelectedItems();
        }
    }

    @Override
    public int getSelectedPosition() {
        return selectedPosition;
    }

    public FilterBean getSelectedFilterBean() {
        if (filterList != null) {
            if (selectedPosition != -1 && filterList.size() > selectedPosition) {
                return filterList.get(selectedPosition);
            }
        }
        return null;
    }

    @Override
    public void onCompare(boolean compare) {
        if (selectListener != null) {
            if (compare) {
                // Pressing compare shows the unfiltered image; releasing it reloads the selected
                // filter from its zip through getFilter and stores it as currentFilter. Both calls
                // pass false, unlike selection, which passes true.
                selectListener.onFilterSelected(emptyFilter, selectedPosition, false);
            } else {
                currentFilter = getFilter();
                selectListener.onFilterSelected(currentFilter, selectedPosition, false);
            }
        }
    }

    @Override
    public void resetState(boolean canceled) {
        // Clears the selection and rebinds every row. On cancel, when filterType is not 3,
        // emptyFilter is reported with selectedPosition, which refreshData has just set to -1.
        refreshData();
        notifyDataSetChanged();
        if (filterType != 3 && selectListener != null && canceled) {
            selectListener.onFilterSelected(emptyFilter, selectedPosition, true);
        }
    }

    @Override
    public void refreshData() {
        // Only the positions are reset; the list itself is kept.
        selectedPosition = -1;
        previousPosition = -1;
    }

    public final void refreshSelectedItems() {
        notifyItemChanged(previousPosition);
        notifyItemChanged(selectedPosition);
    }

    /**
     * The tapped holder is updated directly: check icon on, name off, lift animated over 300 ms.
     * The old row is rebound through notifyItemChanged and sinks back in onBindViewHolder. The
     * filter is then loaded (row 0 uses emptyFilter) and reported with the flag true.
     */
    public final void selectItem(final FilterViewHolder holder, FilterBean bean, int position) {
        //取消上次被选中的item
        previousPosition = selectedPosition;
        //设置当前需要被选中的滤镜位置position
        selectedPosition = position;
        notifyItemChanged(previousPosition);
        holder.selectIcon.setVisibility(View.VISIBLE);
        holder.nameView.setVisibility(View.GONE);
        holder.contentLayout.animate().translationY(-itemPadding).setDuration(300).start();
        if (selectedPosition == 0) {
            currentFilter = emptyFilter;
        } else {
            currentFilter = FilterPluginLoader.loadFilter(context, bean.getZipPath(), bean.getPackageName());
        }
        if (selectListener != null) {
            selectListener.onFilterSelected(currentFilter, selectedPosition, true);
        }
    }

    // Download status 3 means the filter is still being downloaded
    public final boolean isFilterDownloaded(FilterBean bean) {
        // Status is looked up by resource type, download URL and package name together.
        int status = ResourceDownloader.getInstance().getDownloadStatus(ResourceType.FILTER, bean.getDownloadUrl(), bean.getPackageName());
        return 3 == status;
    }

    public final void updateLockState(FilterBean bean, FilterViewHolder holder) {
        // VIP users see no mask. For others, a paid bean shows only the VIP mask, and this check
        // wins over the lock. A locked bean whose unlock has expired shows only the video mask. So
        // at most one mask is visible.
        if (VipUtil.isVip()) {
            holder.vipMaskView.setVisibility(View.GONE);
            holder.videoMaskLayout.setVisibility(View.GONE);
        } else {
            if (bean.isNeedPay()) {
                holder.vipMaskView.setVisibility(View.VISIBLE);
                holder.videoMaskLayout.setVisibility(View.GONE);
            } else if (bean.isLock() && FacebookUtil.isUnlockExpired(bean.getWatchVideoTime())) {
                holder.vipMaskView.setVisibility(View.GONE);
                holder.videoMaskLayout.setVisibility(View.VISIBLE);
            } else {
                holder.vipMaskView.setVisibility(View.GONE);
                holder.videoMaskLayout.setVisibility(View.GONE);
            }
        }
    }


    /**
     * A null list leaves filterList unchanged. Otherwise, stale entries are removed from the
     * caller's own list too, and filterList becomes the original entry followed by the rest. For
     * example, [a (downloaded, zip missing), b] gives [original, b].
     */
    public final void setFilterList(List<FilterBean> list) {
        List<FilterBean> deleteList = new ArrayList<>();
        if (list != null) {
            for (FilterBean item : list) {
                if (item.isDownload() && !FileUtils.fileExists(item.getZipPath())) {
                    deleteList.add(item);
                }
            }
            list.removeAll(deleteList);
            filterList.clear();
            filterList.add(originalFilter);
            filterList.addAll(list);
        }
    }

    /**
     * Holds the row's child views, looked up once per inflated row and reused on every bind.
     */
    public class FilterViewHolder extends RecyclerView.ViewHolder {

        public ImageView iconView;
        public TextView nameView;
        public ImageView vipMaskView;
        public ImageView selectIcon;
        public LinearLayout contentLayout;
        public RelativeLayout downloadLayout;
        public ImageView downloadIcon;
        public ProgressCircleView progressView;
        public final LinearLayout videoMaskLayout;

        public FilterViewHolder(View itemView) {
            super(itemView);

            iconView = itemView.findViewById(R.id.filter_icon);
            vipMaskView = itemView.findViewById(R.id.vip_mask);
            videoMaskLayout = itemView.findViewById(R.id.video_mask_layout);
            nameView = itemView.findViewById(R.id.filter_name);
            selectIcon = itemView.findViewById(R.id.filter_select_icon);
            contentLayout = itemView.findViewById(R.id.content_layout);
            downloadLayout = itemView.findViewById(R.id.filter_download_layout);
            downloadIcon = itemView.findViewById(R.id.filter_download_icon);
            progressView = itemView.findViewById(R.id.download_progress);
        }
    }
}
