/*
 * Shows one rounded banner per store category, optionally preceded by a header row, and opens the
 * category's detail screen when a banner is tapped. Row positions become category indexes by
 * subtracting one when a header exists. getStoresAt walks storeMap's values in iteration order to
 * that index, while storeTypes is read at the same index, so both collections must list categories
 * in the same order. updateStoreState changes install or watch-video state on the shared beans in
 * place and does not redraw.
 */
package com.miritix.camera.android.store.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.database.store.DbStoreBean;
import com.miritix.camera.android.database.type.StoreTypeBean;
import com.miritix.camera.android.analytics.EventTracker;
import com.miritix.camera.android.log.AppLogger;
import com.miritix.camera.android.store.StoreActvity;
import com.miritix.camera.android.store.detail.FilterDetailActivity;
import com.miritix.camera.android.util.DensityUtil;
import com.miritix.camera.android.util.FacebookUtil;
import com.miritix.camera.android.util.ScreenUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.sq.magic.camera.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 滤镜商店列表适配器
 */
public class FilterListAdapter extends RecyclerView.Adapter {

    /**
     * 图片左右边距
     */
    public final static int margin = DensityUtil.dpToPx(CameraApp.getApplication(), 13);
    /**
     * Category-to-resources data; its size sets the number of banner rows, and its value iteration
     * order decides which list each row shows.
     */
    public Map<StoreTypeBean, List<DbStoreBean>> storeMap;

    /**
     * Serves as the Glide lifecycle owner and as the caller that starts the detail screen for a
     * result.
     */
    public StoreActvity activity;
    /**
     * Banner size computed once in the constructor and applied to every bound row.
     */
    public int itemWidth;
    public int itemHeight;
    /**
     * When non-null, occupies position 0 and shifts every category row down by one.
     */
    public View headerView;
    /**
     * Indexed in parallel with storeMap's values; the entry at a row's index supplies the name and
     * type passed on a tap.
     */
    public ArrayList<StoreTypeBean> storeTypes;


    public class ItemViewHolder extends RecyclerView.ViewHolder {

        public ImageView bannerImage;

        public ItemViewHolder(View itemView) {
            super(itemView);
            bannerImage = itemView.findViewById(R.id.banner_img);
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
     * 构造方法
     */
    public FilterListAdapter(StoreActvity activity, Map<StoreTypeBean, List<DbStoreBean>> storeMap,
                             ArrayList<StoreTypeBean> storeTypes) {
        this.activity = activity;
        this.storeMap = storeMap;
        this.storeTypes = storeTypes;
        // Leaves one margin on each side, e.g. a 1080 px screen with a 39 px margin gives 1080 -
        // 78 = 1002 px.
        itemWidth = ScreenUtil.screenWidth - margin * 2;
        // Keeps an 815:450 width-to-height ratio; for 1002 px wide, 1002 * 450 / 815 = 553.25,
        // truncated to 553.
        itemHeight = (int) (itemWidth * 450 * 1.0f / 815);
    }

    @Override
    public int getItemCount() {
        // The header adds one row beyond the category count.
        if (headerView != null) {
            return storeMap.size() + 1;
        }
        return storeMap.size();
    }


    @Override
    public int getItemViewType(int position) {
        // Type 2 marks only the header at position 0; every other row is type 1, and both
        // onCreateViewHolder and onBindViewHolder branch on this value.
        if (position == 0 && headerView != null) {
            return 2;
        }
        return 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Header rows need no binding because their view arrives ready-made.
        if (getItemViewType(position) != 2) {
            final ItemViewHolder viewHolder = (ItemViewHolder) holder;
            // Converts adapter position to category index, e.g. with a header position 3 reads
            // category 2.
            int pos = headerView != null ? position - 1 : position;
            // A fresh copy of the category's list, so the click handler passes the detail screen a
            // list separate from the one in storeMap.
            final ArrayList<DbStoreBean> stores = getStoresAt(storeMap, pos);
            final StoreTypeBean type = storeTypes.get(pos);
            final String name = type.getName();
            // Resetting the layout params on every bind keeps recycled views at the computed
            // banner size.
            RelativeLayout.LayoutParams imageParams =
                    (RelativeLayout.LayoutParams) viewHolder.bannerImage.getLayoutParams();
            imageParams.width = itemWidth;
            imageParams.height = itemHeight;
            viewHolder.bannerImage.setLayoutParams(imageParams);
            BitmapTransformation transformation = new RoundedCorners(DensityUtil.dpToPx(CameraApp.getApplication(), 12));
            RequestOptions requestOptions = RequestOptions
                    .bitmapTransform(transformation)
                    .placeholder(R.drawable.store_default);
            // Only the first resource's preview becomes the banner; an empty category loads no
            // image.
            if (stores.size() > 0) {
                DbStoreBean bean = stores.get(0);
                Glide.with(activity).load(bean.getPreviewUrl()).apply(requestOptions).into(viewHolder.bannerImage);
            }
            viewHolder.bannerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppLogger.logDebugWithTag("aasfsdf", "width : " + viewHolder.bannerImage.getWidth()
                            + " height :  " + viewHolder.bannerImage.getHeight());
                    // Passes the copied list, its type, the activity's entrance value and request
                    // code 2.
                    FilterDetailActivity.startActivityForResult(activity, stores, type,
                            activity.getStoreEntrance(), 2);
                    // Reports the tap with the category name as the label.
                    EventTracker.trackEventLabel(activity, "FilterListCli", name);
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The header holder wraps the same headerView instance each time it is created.
        if (viewType == 2 && headerView != null) {
            return new HeaderViewHolder(headerView);
        }
        View itemView = LayoutInflater.from(activity).inflate(R.layout.adapter_store_filter_specail_layout,
                parent, false);
        return new ItemViewHolder(itemView);
    }

    /**
     * 获取对应类型下的商店数据
     *
     * @param storeMap 商店集合
     * @param section  类别
     */
    public final ArrayList<DbStoreBean> getStoresAt(Map<StoreTypeBean, List<DbStoreBean>> storeMap, int section) {
        // Stays null when section is past the last value, and that null is what gets returned.
        ArrayList<DbStoreBean> data = null;

        int position = 0;

        // Counts values in the map's own iteration order until reaching section, e.g. section 2
        // copies the third list.
        for (List<DbStoreBean> stores : storeMap.values()) {

            if (section == position) {
                data = new ArrayList<>(stores);
                break;
            }

            position++;
        }

        return data;
    }


    /**
     * 更新资源的安装或看视频状态
     *
     * @param isDelete 是否删除，
     */
    public void updateStoreState(String packageName, boolean isDelete, boolean isWatchVideo) {
        // Nothing changes without both collections and a non-empty package name.
        if (storeTypes == null || storeMap == null || TextUtils.isEmpty(packageName)) {
            return;
        }
        // Every category is scanned, so a package listed under several categories is updated in
        // each; the break only ends the scan of the current list.
        for (StoreTypeBean type : storeMap.keySet()) {
            List<DbStoreBean> storeList = storeMap.get(type);
            if (storeList != null) {
                for (int i = 0; i < storeList.size(); i++) {
                    DbStoreBean store = storeList.get(i);
                    if (packageName.equals(store.getPackageName())) {
                        // A watch-video update stamps the current time plus
                        // FacebookUtil.timeOffset as a string; otherwise install is set to the
                        // opposite of isDelete.
                        if (isWatchVideo) {
                            store.setWatchVideoTime("" + (System.currentTimeMillis() +
                                    FacebookUtil.timeOffset));
                        } else {
                            store.setInstall(!isDelete);
                        }
                        break;
                    }
                }
            }

        }
    }

}
