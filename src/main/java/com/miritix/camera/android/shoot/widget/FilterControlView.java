/*
 * Builds and runs the camera screen's filter picker: a horizontal row of type tabs above a stack
 * of horizontal filter lists, one per tab, of which only the list at currentTypeIndex is visible.
 * The local filter list from FilterRepository is added first, and further lists come from store
 * data, so storeTypes, filterPages, pageViews and recyclerViews are all read by the same position.
 * Picking a filter on any list stores it in mFilter, syncs the intensity bar, redraws the list
 * that held the previous pick and sends the filter to the camera preview. The panel must be built
 * by initFilterPanel, directly or through the resource listener, and setCameraView must be called
 * before a filter is picked.
 */
package com.miritix.camera.android.shoot.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.miritix.camera.android.analytics.EventTracker;
import com.miritix.camera.android.database.FilterRepository;
import com.miritix.camera.android.database.ResourceInitListener;
import com.miritix.camera.android.database.ResourceInitManager;
import com.miritix.camera.android.database.filter.FilterBean;
import com.miritix.camera.android.database.store.DbStoreBean;
import com.miritix.camera.android.database.store.StoreBeanGroup;
import com.miritix.camera.android.database.store.StoreDataProvider;
import com.miritix.camera.android.database.type.StoreTypeBean;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.edit.filter.adapter.FilterAdapter;
import com.miritix.camera.android.edit.filter.adapter.FilterAdapter2;
import com.miritix.camera.android.edit.filter.adapter.FilterTypeAdapter;
import com.miritix.camera.android.edit.filter.utils.FilterItem;
import com.miritix.camera.android.edit.filter.utils.FilterSelectListener;
import com.miritix.camera.android.edit.filter.utils.TypeSelectListener;
import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.main.HomeActivity;
import com.miritix.camera.android.shoot.common.ShootMode;
import com.miritix.camera.android.store.StoreActvity;
import com.miritix.camera.android.util.DensityUtil;
import com.miritix.camera.android.util.DialogUtils;
import com.miritix.camera.android.util.ScreenUtil;
import com.miritix.camera.android.vip.util.VipUtil;
import com.sq.magic.camera.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FilterControlView extends FrameLayout {

    /**
     * Kept for the Activity cast when opening the store and for dp conversions.
     */
    public Context context;

    public DiscreteSeekBar intensitySeekBar;
    public RecyclerView typeRecyclerView;
    public FrameLayout dataLayout;
    public StoreBeanGroup storeData;

    public FilterTypeAdapter typeAdapter;

    public ArrayList<StoreTypeBean> storeTypes = new ArrayList<>();
    public ArrayList<View> pageViews = new ArrayList<>();
    public ArrayList<RecyclerView> recyclerViews = new ArrayList<>();
    public ArrayList<FilterItem> filterPages = new ArrayList<>();
    public CustomPreview cameraPreview;

    /**
     * Position of the list that holds the applied filter; it can differ from currentTypeIndex
     * while the user browses another tab without picking.
     */
    public int currentFilterIndex;
    /**
     * Position of the visible tab and of its list in pageViews, filterPages and recyclerViews.
     */
    public int currentTypeIndex;

    public ProgressDialog progressDialog;


    /**
     * Last picked filter; updateIntensityBar copies its intensity support into supportsIntensity,
     * and the seek bar writes intensity to it only when that flag is true.
     */
    public GPUImageFilter mFilter;
    public boolean supportsIntensity;


    /**
     * In mode 1 the seek bar gets a white background only when 150 dp is smaller than a quarter of
     * the screen height, e.g. at 3 px per dp on a 2000 px screen 450 < 500 gives white; every
     * other mode and case gives a transparent background.
     */
    public void changePreviewMode(int mode) {
        if (mode == 1) {
            int l = DensityUtil.dpToPx(context, 150.0F);
            int h = (int) (ScreenUtil.screenHeight * 0.25f);
            if (l < h) {
                intensitySeekBar.setBackgroundColor(Color.WHITE);
            } else {
                intensitySeekBar.setBackgroundColor(0);
            }
        } else {
            intensitySeekBar.setBackgroundColor(0);
        }
    }

    /**
     * Builds the panel now if the boolean from isInitFinished is true. Otherwise it shows a progress
     * dialog and builds the panel from loadListener once filter resources finish.
     */
    public void checkInitDatasState() {
        boolean resourceInitDone = ResourceInitManager.getInstance().isInitFinished(ResourceType.FILTER);
        if (resourceInitDone) {
            initFilterPanel();
        } else {

            // Kept in a field so loadListener can dismiss it when the filter resources finish.
            progressDialog = DialogUtils.showProgressDialog(getContext(), true, false);
            ResourceInitManager.getInstance().addListener(ResourceType.FILTER, loadListener);
        }
    }

    /**
     * Returns the package of the filter on the list holding the applied filter
     * (currentFilterIndex, not the visible tab), or an empty string before any list exists.
     */
    public String getFilterParams() {
        if (filterPages.size() > 0) {
            FilterItem currentPage = filterPages.get(currentFilterIndex);
            return currentPage.getFilterPkg();
        }
        return "";
    }

    /**
     * typeAdapter is assigned only in initFilterPanel, whose own early return uses the same test,
     * so true means the panel was built.
     */
    public boolean hasInit() {
        return typeAdapter != null;
    }

    /**
     * Builds the panel whatever type or success flag arrives; reset removes this listener from the
     * resource manager.
     */
    public ResourceInitListener loadListener = new ResourceInitListener() {
        @Override
        public void onInitFinished(ResourceType type, boolean success) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            initFilterPanel();
        }
    };

    /**
     * True only for a non-VIP user whose applied pick needs payment or is locked; with no lists or
     * no selection it returns false. The local list is a FilterAdapter and store lists are
     * FilterAdapter2, hence the two casts.
     */
    public boolean isUseVipResource() {
        if (filterPages.size() > 0) {
            int payFlag;
            FilterItem currentPage = filterPages.get(currentFilterIndex);
            if (currentPage instanceof FilterAdapter) {
                FilterAdapter filterAdapter = (FilterAdapter) currentPage;
                FilterBean selectedFilterBean = filterAdapter.getSelectedFilterBean();
                payFlag =
                        (selectedFilterBean == null || (!selectedFilterBean.isNeedPay() && !selectedFilterBean.isLock())) ?
                                0 : 1;
            } else {
                FilterAdapter2 filterAdapter = (FilterAdapter2) currentPage;
                DbStoreBean selectedBean = filterAdapter.getSelectedBean();
                payFlag = (selectedBean == null || (!selectedBean.isNeedPay() && !selectedBean.isLock())) ? 0 : 1;
            }
            if (!VipUtil.isVip() && payFlag != 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Caches the group so initFilterPanel can reuse it, then adds the store tabs and lists; later
     * deliveries are ignored by loadStoreTypes once store tabs exist.
     */
    public StoreDataProvider.StoreDataListener storeDataListener = new StoreDataProvider.StoreDataListener() {
        @Override
        public void onStoreDataLoaded(ResourceType type, StoreBeanGroup group) {
            storeData = group;
            loadStoreTypes(storeData);
        }
    };


    public FilterControlView(@NonNull final Context context) {
        this(context, null);
    }

    public FilterControlView(@NonNull final Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FilterControlView(@NonNull final Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // The LOCAL entry takes tab 0 to match the local list initFilterPanel adds first;
        // loadStoreTypes treats a size above one as already loaded because of this entry.
        storeTypes.add(new StoreTypeBean(ResourceType.FILTER, -1, "LOCAL", null, -1));
        LayoutInflater.from(context).inflate(R.layout.fitler_control_layout, this);
        bindViews();
    }

    public final void bindViews() {
        intensitySeekBar = findViewById(R.id.filter_seek_bar);
        typeRecyclerView = findViewById(R.id.filter_type_recyclerview);
        dataLayout = findViewById(R.id.data_layout);
        View store = findViewById(R.id.store);
        store.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View share) {
                // The cast requires this view to be created with an Activity context; the store
                // result returns to that Activity with the filter request code.
                StoreActvity.startActivityForResult((Activity) context, HomeActivity.STORE_FILTER_REQUEST_CODE, 5);

                // Counts the store tap per camera mode; other modes and a missing preview track
                // nothing.
                if (null != cameraPreview) {
                    ShootMode shootMode = cameraPreview.getCameraMode();
                    if (shootMode == ShootMode.PHOTO) {
                        EventTracker.trackEvent(context, "PhotostoreCli");
                    } else if (shootMode == ShootMode.VIDEO) {
                        EventTracker.trackEvent(context, "VideostoreCli");
                    } else if (shootMode == ShootMode.LIVE) {
                        EventTracker.trackEvent(context, "LivestoreCli");
                    }
                }

            }
        });
        // Hidden until a picked filter reports intensity support in updateIntensityBar.
        intensitySeekBar.setVisibility(View.GONE);
        intensitySeekBar.setOnSeekbarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Skips changes made by setProgress in updateIntensityBar, so syncing the bar
                // never writes back to the filter.
                if (!fromUser) {
                    return;
                }

                // Progress is a percentage: 75 becomes 0.75.
                float intensity = progress * 1.0f / 100.0f;
                if (supportsIntensity && mFilter != null) {
                    mFilter.setIntensity(intensity);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

    }

    /**
     * Needs a non-null mFilter; in this class it runs only from the pick callbacks. An intensity
     * of 0.456 becomes progress 45 because the cast truncates.
     */
    public final void updateIntensityBar() {
        supportsIntensity = mFilter.isSupportIntensity();
        float intensity = mFilter.getIntensity();
        intensitySeekBar.setProgress((int) (intensity * 100));
        if (supportsIntensity) {
            intensitySeekBar.setVisibility(View.VISIBLE);
        } else {
            intensitySeekBar.setVisibility(View.GONE);
        }
    }

    /**
     * Returns to tab 0 and its list, drops the pending resource listener and resets the list that
     * holds the applied filter, passing the delete flag on; currentFilterIndex is left unchanged.
     * filterPages must not be empty, because get throws on an empty list.
     */
    public void reset(boolean delete) {
        if (typeAdapter != null) {
            typeAdapter.resetSelection();
            typeAdapter.notifyDataSetChanged();
        }

        currentTypeIndex = 0;
        showCurrentPage();
        ResourceInitManager.getInstance().removeListener(ResourceType.FILTER, loadListener);

        FilterItem currentPage = this.filterPages.get(currentFilterIndex);
        if (currentPage != null) {
            currentPage.resetState(delete);
            // Each list page is both a FilterItem and a RecyclerView adapter, so this cast lets
            // the list redraw.
            RecyclerView.Adapter adapter = (RecyclerView.Adapter) currentPage;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Asks every list to reload its data; before the panel is built there are no lists and nothing
     * happens.
     */
    public void updateResource() {
        if (filterPages.size() > 0) {
            for (FilterItem pageItem : filterPages) {
                pageItem.reloadData();
            }
        }
    }

    /**
     * Runs once: the typeAdapter check makes later calls return at once. It requests store data,
     * adds the local list, adds store lists if store data is cached, then builds the tab row and
     * shows the list for currentTypeIndex.
     */
    public final void initFilterPanel() {
        if (typeAdapter != null) {
            return;
        }
        StoreDataProvider.getInstance().load(ResourceType.FILTER, true, storeDataListener);

        List<FilterBean> filters = FilterRepository.getFilters();
        FilterAdapter filterAdapter = new FilterAdapter(context, 2, filters, new FilterSelectListener() {
            @Override
            public void onFilterSelected(GPUImageFilter filter, int pos, boolean isDefault) {
                mFilter = filter;
                updateIntensityBar();
                // When the pick lands on a different list than the one holding the last pick, that
                // old list is refreshed and redrawn; e.g. a filter applied on tab 2 then a pick on
                // tab 0 redraws list 2 and sets currentFilterIndex to 0. cameraPreview must
                // already be set.
                if (currentFilterIndex != currentTypeIndex) {
                    FilterItem oldPage = filterPages.get(currentFilterIndex);
                    oldPage.refreshData();
                    RecyclerView.Adapter adapter = (RecyclerView.Adapter) oldPage;
                    adapter.notifyDataSetChanged();
                }
                currentFilterIndex = currentTypeIndex;
                cameraPreview.setFilter(filter, null, 1);
            }
        });
        filterPages.add(filterAdapter);
        View localPageView = createTypePage(filterAdapter);
        // Hidden at first; showCurrentPage at the end shows whichever list matches the current
        // tab.
        localPageView.setVisibility(View.INVISIBLE);
        pageViews.add(localPageView);
        dataLayout.addView(localPageView);


        // Store data may already be cached by storeDataListener; loadStoreTypes returns at once if
        // store tabs were already added.
        if (storeData != null && storeData.hasStoreData()) {
            loadStoreTypes(storeData);
        }

        typeAdapter = new FilterTypeAdapter(storeTypes, getContext(), new TypeSelectListener() {
            @Override
            public void onTypeSelected(int pos) {
                // Tapping the visible tab does nothing. Switching tabs changes only the visible
                // list; currentFilterIndex keeps pointing at the list with the applied filter
                // until a new pick.
                if (currentTypeIndex == pos) {
                    return;
                }
                currentTypeIndex = pos;

                FilterItem page = filterPages.get(pos);
                RecyclerView.Adapter adapter = (RecyclerView.Adapter) page;
                adapter.notifyDataSetChanged();

                showCurrentPage();
            }
        });

        LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        typeRecyclerView.setLayoutManager(manager);
        typeRecyclerView.setAdapter(typeAdapter);
        // Turns off item animations so tab selection redraws without animated changes.
        typeRecyclerView.setItemAnimator(null);

        showCurrentPage();
    }

    /**
     * Shows the view at currentTypeIndex in pageViews and sets every other child of dataLayout to
     * INVISIBLE, which keeps its layout space. currentTypeIndex must be below the pageViews size.
     */
    public final void showCurrentPage() {
        View showPage = pageViews.get(currentTypeIndex);
        int total = dataLayout.getChildCount();
        for (int i = 0; i < total; i++) {
            View child = dataLayout.getChildAt(i);
            if (child == showPage) {
                child.setVisibility(View.VISIBLE);
            } else {
                child.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Adds one tab per key and one FilterAdapter2 list per value of the primary store map, so tab
     * and list positions line up as long as the map yields keys and values in the same order.
     * Returns at once if any store tab exists beyond LOCAL.
     */
    public final void loadStoreTypes(StoreBeanGroup storeData) {
        if (storeTypes.size() > 1) {
            return;
        }
        Map<StoreTypeBean, List<DbStoreBean>> map = storeData.getPrimaryStoreMap();
        for (StoreTypeBean type : map.keySet()) {
            storeTypes.add(type);
        }

        for (List<DbStoreBean> beans : map.values()) {
            FilterAdapter2 adapter2 = new FilterAdapter2(getContext(), 1, beans, new FilterSelectListener() {
                @Override
                public void onFilterSelected(GPUImageFilter filter, int pos, boolean isDefault) {
                    mFilter = filter;
                    updateIntensityBar();
                    // Same handling as the local list's callback, so a pick on any tab moves the
                    // applied filter to that tab's list.
                    if (currentFilterIndex != currentTypeIndex) {
                        FilterItem oldPage = filterPages.get(currentFilterIndex);
                        oldPage.refreshData();
                        RecyclerView.Adapter adapter = (RecyclerView.Adapter) oldPage;
                        adapter.notifyDataSetChanged();
                    }
                    currentFilterIndex = currentTypeIndex;
                    cameraPreview.setFilter(filter, null, 1);
                }
            });
            filterPages.add(adapter2);
            View typePage = createTypePage(adapter2);
            typePage.setVisibility(View.INVISIBLE);
            pageViews.add(typePage);
            dataLayout.addView(typePage);
        }

        // The tab row may not exist yet when store data arrives before the panel is built;
        // otherwise it redraws with the new tabs.
        if (typeAdapter != null) {
            typeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Inflates a list page without a parent, since the caller adds it to dataLayout, and records
     * its RecyclerView at the same position as its adapter in filterPages.
     */
    public final View createTypePage(RecyclerView.Adapter adapter) {
        View page = LayoutInflater.from(getContext()).inflate(R.layout.filter_recycle_layout, null);

        RecyclerView recyclerView = page.findViewById(R.id.recylerview);
        recyclerViews.add(recyclerView);
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(null);
        return page;
    }

    /**
     * Must be set before any filter is picked, because both pick callbacks call setFilter on it.
     */
    public void setCameraView(CustomPreview cameraView) {
        this.cameraPreview = cameraView;
    }

    /**
     * Builds the panel if needed, then applies params on the local tab, since a null type selects
     * position 0.
     */
    public void setApplyData(String params) {
        if (typeAdapter == null) {
            initFilterPanel();
        }

        selectFilter(params, null);
    }

    /**
     * A null or unknown typeBean selects tab 0. When that differs from the visible tab, the old
     * list is refreshed, the new list shown and the tab row marked and scrolled; then params go to
     * the target list, which scrolls to its selected item if it has one. Example: a typeBean at
     * storeTypes index 3 while tab 0 is shown switches to tab 3.
     */
    public void selectFilter(String params, StoreTypeBean typeBean) {


        int typePos = 0;
        if (typeBean != null && storeTypes.contains(typeBean)) {
            typePos = storeTypes.indexOf(typeBean);
        }

        if (typePos != currentTypeIndex) {
            FilterItem oldPage = filterPages.get(currentTypeIndex);
            oldPage.refreshData();
            RecyclerView.Adapter adapter = (RecyclerView.Adapter) oldPage;
            adapter.notifyDataSetChanged();
            currentTypeIndex = typePos;
            showCurrentPage();
            typeAdapter.setSelectedPosition(currentTypeIndex);
            typeAdapter.notifyDataSetChanged();

            //移动列表:
            typeRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    typeRecyclerView.smoothScrollToPosition(currentTypeIndex);
                }
            });
        }

        FilterItem currentPage = this.filterPages.get(currentTypeIndex);
        if (currentPage != null) {
            currentPage.setFilterPkg(params);
            // recyclerViews shares positions with filterPages, so this is the list that displays
            // currentPage.
            final RecyclerView recyclerView = recyclerViews.get(currentTypeIndex);
            final int postion = filterPages.get(currentTypeIndex).getSelectedPosition();
            if (recyclerView != null && postion != RecyclerView.NO_POSITION) {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.smoothScrollToPosition(postion);
                    }
                });
            }
        }
    }

    /**
     * Consumes every touch, so taps on the panel never reach views underneath it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        return true;
    }

}
