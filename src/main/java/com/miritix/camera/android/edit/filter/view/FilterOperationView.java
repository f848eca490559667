/*
 * Hosts the filter picker: a horizontal row of categories above a stack of per-category filter
 * lists, plus an intensity seek bar. Category 0 is the local list from FilterRepository and store
 * categories from a StoreBeanGroup follow it, with storeTypes, filterViews, recyclerViews and
 * filterAdapters kept index-aligned. currentTypeIndex tracks the visible category, while
 * currentFilterIndex tracks the one whose adapter holds the applied filter, so the two differ
 * after the user browses away. Selection callbacks push the chosen filter to the EditView
 * delegate. Inflation (initViews) must finish before initDatas, and the delegate must be set
 * before any selection fires.
 */
package com.miritix.camera.android.edit.filter.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.miritix.camera.android.database.FilterRepository;
import com.miritix.camera.android.database.filter.FilterBean;
import com.miritix.camera.android.database.store.DbStoreBean;
import com.miritix.camera.android.database.store.StoreBeanGroup;
import com.miritix.camera.android.database.type.StoreTypeBean;
import com.miritix.camera.android.edit.base.EditView;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.edit.filter.adapter.FilterAdapter;
import com.miritix.camera.android.edit.filter.adapter.FilterAdapter2;
import com.miritix.camera.android.edit.filter.adapter.FilterTypeAdapter;
import com.miritix.camera.android.edit.filter.utils.FilterItem;
import com.miritix.camera.android.edit.filter.utils.FilterPluginLoader;
import com.miritix.camera.android.edit.filter.utils.FilterSelectListener;
import com.miritix.camera.android.edit.filter.utils.TypeSelectListener;
import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.store.StoreActvity;
import com.miritix.camera.android.vip.util.VipUtil;
import com.sq.magic.camera.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FilterOperationView extends LinearLayout implements SeekBar.OnSeekBarChangeListener {

    public static final int EDIT_FILTER_TYPE = 1;
    public static final int CAMERA_FILTER_TYPE = 2;
    public static final int COLLAGE_FILTER_TYPE = 3;
    /**
     * Position 0 in any list counts as no filter: choosing it disables confirm and compare in the
     * delegate.
     */
    public static final int NO_FILTER_POSITON = 0;
    public Context context;
    public RecyclerView typeRecyclerView;
    public FrameLayout dataLayout;
    // 滤镜类型列表
    public ArrayList<StoreTypeBean> storeTypes = new ArrayList<>();
    // 滤镜page 本地为0
    public ArrayList<View> filterViews = new ArrayList<>();
    // 滤镜recyclerView
    public ArrayList<RecyclerView> recyclerViews = new ArrayList<>();
    // 滤镜适配器 本地为0
    public ArrayList<FilterItem> filterAdapters = new ArrayList<>();
    // 当前选中的下标
    public int currentTypeIndex;
    // 当前应用滤镜的下标
    public int currentFilterIndex;
    // 商店/道具一级类型
    public FilterTypeAdapter typeAdapter;
    public EditView photoEditDelegate;
    public StoreBeanGroup storeDatas;
    public int operationType;
    /**
     * Filter most recently reported by a selection callback; the seek bar writes intensity
     * straight into it.
     */
    public GPUImageFilter filter;
    public AppCompatSeekBar seekBar;

    /**
     * Reads from the category that last applied a filter, not the visible one, and stamps the seek
     * bar value onto it before returning it. For example, progress 75 sets intensity 0.75. Returns
     * null when that adapter has no filter.
     */
    public GPUImageFilter getApplyCurrentFilter() {
        GPUImageFilter filter = filterAdapters.get(currentFilterIndex).getFilter();
        if (filter != null
                && filter.isSupportIntensity()) {
            float intensity = seekBar.getProgress() / 100f;
            filter.setIntensity(intensity);
        }
        return filter;
    }

    public String getApplyCurrentFilterPkg() {
        return filterAdapters.get(currentFilterIndex).getFilterPkg();
    }

    public FilterOperationView(Context context) {
        this(context, null);
    }

    /**
     * operationType comes from styleable index 0 and defaults to 1 (EDIT_FILTER_TYPE); without
     * attrs it stays 0. The LOCAL entry is seeded here so storeTypes index 0 matches the local
     * adapter added in initDatas.
     */
    public FilterOperationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        if (attrs != null) {
            TypedArray arr = getContext().obtainStyledAttributes(attrs, com.sq.magic.camera.R.styleable.FilterOperationView);
            operationType = arr.getInt(0, 1);
            arr.recycle();
        }
        storeTypes.add(new StoreTypeBean(ResourceType.FILTER, -1, "LOCAL", null, -1));
    }

    /**
     * Builds the local list first so it lands at index 0 in every parallel list, then appends
     * store categories, then wires the category row. Needs dataLayout and typeRecyclerView from
     * initViews. A second call would append another local page, which is why updateDatas only
     * calls it while filterAdapters is empty.
     */
    public void initDatas() {
        List<FilterBean> dataList = FilterRepository.getFilters();
        FilterAdapter adapter = new FilterAdapter(context, operationType,
                dataList, new FilterSelectListener() {
            @Override
            public void onFilterSelected(GPUImageFilter filter, int position, boolean skipEffect) {
                FilterOperationView.this.filter = filter;
                // With skipEffect false, the new filter takes the seek bar's current intensity.
                // With it true, the seek bar adopts the filter's intensity instead; if the applied
                // filter lived in another category, that list is refreshed so only one category
                // shows a selection, and currentFilterIndex moves to the visible category.
                updateSeekBar(skipEffect);
                if (!skipEffect) {
                    if (FilterOperationView.this.filter != null && FilterOperationView.this.filter.isSupportIntensity()) {
                        FilterOperationView.this.filter.setIntensity(seekBar.getProgress() / 100f);
                    }
                } else {
                    if (currentFilterIndex != currentTypeIndex) {
                        FilterItem oldItem = filterAdapters.get(currentFilterIndex);
                        oldItem.refreshData();
                        ((RecyclerView.Adapter) oldItem).notifyDataSetChanged();
                    }
                    currentFilterIndex = currentTypeIndex;
                }
                // photoEditDelegate is used here directly, so setPhotoEditDelegate must be called
                // before the first selection.
                photoEditDelegate.setConfirmEnable(position != NO_FILTER_POSITON);
                photoEditDelegate.setCompareEnable(position != NO_FILTER_POSITON);
                if (photoEditDelegate != null) {
                    photoEditDelegate.setFilter(FilterOperationView.this.filter);
                }
            }
        });

        filterAdapters.add(adapter);
        View view = createFilterView(adapter);
        view.setVisibility(INVISIBLE);
        filterViews.add(view);
        dataLayout.addView(view);

        //商店滤镜
        if (storeDatas != null && storeDatas.hasStoreData()) {
            // Store data given before initDatas is applied here, because setStoreDatas skips
            // adding while no adapter exists.
            addStoreFilters(storeDatas);
        }

        typeAdapter = new FilterTypeAdapter(storeTypes, getContext(), new TypeSelectListener() {
            @Override
            public void onTypeSelected(int position) {
                // Re-tapping the visible category does nothing. Switching only changes which page
                // is shown; the applied filter and currentFilterIndex stay as they are.
                if (currentTypeIndex == position) return;
                currentTypeIndex = position;
                updateFilterVisibility();
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        typeRecyclerView.setLayoutManager(layoutManager);
        typeRecyclerView.setAdapter(typeAdapter);
        typeRecyclerView.setItemAnimator(null);
        // Shows page 0 at first, since currentTypeIndex starts at 0.
        updateFilterVisibility();
    }

    /**
     * Shows only the page at currentTypeIndex by matching it by identity against dataLayout's
     * children, so filterViews must hold the same view objects that were added to dataLayout.
     */
    public final void updateFilterVisibility() {
        View view = filterViews.get(currentTypeIndex);
        int childCount = dataLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = dataLayout.getChildAt(i);
            if (childAt == view) {
                childAt.setVisibility(VISIBLE);
            } else {
                childAt.setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * 判断当前的滤镜，是否真正使用的是付费或者道具等类型
     */
    public boolean isUseVipResource() {
        // Checks the adapter holding the applied filter; any adapter that is not a FilterAdapter
        // is treated as a FilterAdapter2. The result is true only when the user is not VIP and the
        // selected bean needs payment.
        FilterItem item = filterAdapters.get(currentFilterIndex);
        boolean needPay;
        if (item instanceof FilterAdapter) {
            needPay = ((FilterAdapter) item).getSelectedFilterBean().isNeedPay();
        } else {
            needPay = ((FilterAdapter2) item).getSelectedBean().isNeedPay();
        }
        return !VipUtil.isVip() && needPay;
    }

    /**
     * 页面销毁时调用
     */
    public void onDestroy(boolean isSave) {
        // Passes isSave to every category's adapter, not just the active one.
        for (FilterItem item : filterAdapters) {
            item.release(isSave);
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Views are looked up once children exist, so initDatas and selectFilter depend on
        // inflation having finished.
        initViews();
    }

    public final void initViews() {
        dataLayout = findViewById(R.id.data_layout);
        seekBar = findViewById(R.id.filter_Intensity_seekbar);
        typeRecyclerView = findViewById(R.id.filter_type_recyclerview);
        findViewById(R.id.store).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                StoreActvity.startActivityForResult((Activity) context, 1, 2);
            }
        });
        seekBar.setOnSeekBarChangeListener(this);
    }

    /**
     * Fires for programmatic setProgress in updateSeekBar as well as for drags, since fromUser is
     * not checked. Intensity is progress/100, so 40 gives 0.4, and a render is requested so the
     * preview updates live.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (filter != null) {
            filter.setIntensity(progress / 100f);
            if (photoEditDelegate != null) {
                photoEditDelegate.requestRender();
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Comparison goes to the adapter holding the applied filter, not to the visible one.
     */
    public void onTouchCompare(boolean isCompare) {
        FilterItem adapter = filterAdapters.get(currentFilterIndex);
        if (adapter != null) {
            adapter.onCompare(isCompare);
        }
    }

    public void refleshDatas() {
        if (filterAdapters.size() > 0) {
            for (FilterItem item : filterAdapters) {
                item.reloadData();
            }
        }
    }

    /**
     * 重置滤镜状态
     */
    public void reset() {
        // Clears the selection in every category, then releases all adapters without saving
        // through onDestroy(false).
        for (FilterItem item : filterAdapters) {
            item.resetState(true);
        }
        onDestroy(false);
    }

    /**
     * 按类型和包名选中滤镜
     */
    public void selectFilter(String filterPkg, StoreTypeBean topType) {
        // A null or unknown topType falls back to the local category at index 0.
        int typeIndex = 0;
        if (topType != null && storeTypes.contains(topType)) {
            typeIndex = storeTypes.indexOf(topType);
        }
        if (typeIndex != currentTypeIndex) {
            // The category being left is refreshed and redrawn before switching. The category row
            // highlight is then synced, and its scroll is posted so it runs after the data change
            // is laid out.
            FilterItem item = filterAdapters.get(currentTypeIndex);
            item.refreshData();
            ((RecyclerView.Adapter) item).notifyDataSetChanged();
            currentTypeIndex = typeIndex;
            updateFilterVisibility();
            typeAdapter.setSelectedPosition(currentTypeIndex);
            typeAdapter.notifyDataSetChanged();
            typeRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    typeRecyclerView.smoothScrollToPosition(currentTypeIndex);
                }
            });
        }

        if ( filterAdapters.get(currentTypeIndex) != null){
            // The adapter resolves the package to a position; -1 means not found, and then no
            // scroll is posted.
            filterAdapters.get(currentTypeIndex).setFilterPkg(filterPkg);
            final RecyclerView recyclerView = recyclerViews.get(currentTypeIndex);
            final int position = filterAdapters.get(currentTypeIndex).getSelectedPosition();
            if (recyclerView != null && position != -1) {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.smoothScrollToPosition(position);
                    }
                });
            }
        }
    }

    public void setPhotoEditDelegate(EditView delegateView) {
        this.photoEditDelegate = delegateView;
    }

    /**
     * Before initDatas has run, the group is only stored and gets applied there; afterwards store
     * categories are added now, at most once.
     */
    public void setStoreDatas(StoreBeanGroup group) {
        this.storeDatas = group;
        if (filterAdapters.size() > 0) {
            addStoreFilters(this.storeDatas);
        }
    }

    /**
     * 刷新数据，未初始化时先初始化
     */
    public void updateDatas() {
        // Lazy first-time setup. Later calls only notify the adapter; they do not query
        // FilterRepository or the store data again.
        if (filterAdapters.size() == 0) {
            initDatas();
        } else {
            //只刷新当前类型的滤镜列表
            ((RecyclerView.Adapter) filterAdapters.get(currentTypeIndex)).notifyDataSetChanged();
        }
    }

    public final void addStoreFilters(StoreBeanGroup group) {
        // Any entry beyond the seeded LOCAL type means store categories were already added, so
        // repeat calls add nothing.
        if (storeTypes.size() > 1) {
            return;
        }
        Map<StoreTypeBean, List<DbStoreBean>> groupMap = group.getPrimaryStoreMap();
        Set<StoreTypeBean> primaryList = groupMap.keySet();
        for (StoreTypeBean primary : primaryList) {
            storeTypes.add(primary);
        }

        // Types come from keySet and pages from values of the same map. Type i pairs with page i
        // only because both views walk the map in the same order.
        Collection<List<DbStoreBean>> storeValues = groupMap.values();
        for (List<DbStoreBean> values : storeValues) {
            // Store lists are always built with EDIT_FILTER_TYPE, whatever operationType is.
            FilterAdapter2 adapter = new FilterAdapter2(getContext(), EDIT_FILTER_TYPE,
                values, new FilterSelectListener() {
                @Override
                public void onFilterSelected(GPUImageFilter filter, int position, boolean skipEffect) {
                    FilterOperationView.this.filter = filter;
                    updateSeekBar(skipEffect);
                    if (!skipEffect) {
                        if (FilterOperationView.this.filter != null && FilterOperationView.this.filter.isSupportIntensity()) {
                            FilterOperationView.this.filter.setIntensity(seekBar.getProgress() / 100f);
                        }
                    } else {
                        if (currentFilterIndex != currentTypeIndex) {
                            FilterItem oldItem = filterAdapters.get(currentFilterIndex);
                            oldItem.refreshData();
                            ((RecyclerView.Adapter) oldItem).notifyDataSetChanged();
                        }
                        currentFilterIndex = currentTypeIndex;
                    }
                    photoEditDelegate.setConfirmEnable(position != NO_FILTER_POSITON);
                    photoEditDelegate.setCompareEnable(position != NO_FILTER_POSITON);
                    if (photoEditDelegate != null) {
                        photoEditDelegate.setFilter(FilterOperationView.this.filter);
                    }
                }
            });
            // Adapter, page and RecyclerView are appended together so their indices stay aligned
            // with storeTypes.
            filterAdapters.add(adapter);
            View view = createFilterView(adapter);
            view.setVisibility(INVISIBLE);
            filterViews.add(view);
            dataLayout.addView(view);
        }

        // typeAdapter is still null when this runs from initDatas; it is built afterwards over the
        // full storeTypes list.
        if (typeAdapter != null) {
            typeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 创建二级滤镜列表
     */
    public final View createFilterView(RecyclerView.Adapter adapter) {
        // Inflated without a parent; the caller adds the view to dataLayout. The RecyclerView is
        // appended to recyclerViews here, so this must run once per adapter, right after that
        // adapter joins filterAdapters.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.filter_recycle_layout, null);
        RecyclerView recyclerView = view.findViewById(R.id.recylerview);
        //加入recycleView list
        recyclerViews.add(recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(null);
        return view;
    }

    /**
     * Hides the bar for filters without intensity support, null included. When refreshValue is
     * true, the bar takes the filter's intensity scaled and clamped to 0..100 (0.6 gives 60, 1.3
     * gives 100), and setProgress feeds back through onProgressChanged.
     */
    public final void updateSeekBar(boolean refreshValue) {
        boolean supportIntensity = FilterPluginLoader.supportsIntensity(filter);
        seekBar.setVisibility(supportIntensity ? VISIBLE : GONE);
        if (filter != null && supportIntensity&&refreshValue) {
            int value = (int) Math.min(100f, Math.max(0, filter.getIntensity() * 100));
            seekBar.setProgress(value);
        }
    }
}
