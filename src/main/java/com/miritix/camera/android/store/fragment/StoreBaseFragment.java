/*
 * Base screen for one store tab: it loads store items of the subclass's resource type and shows
 * them as a single list page in a ViewPager. After the layout from getLayoutId is inflated,
 * onActivityCreated looks up the views and asks StoreDataProvider for data. dataLoadCallback then
 * hides the progress bar and passes a non-empty group to showStoreData. showStoreData flattens the
 * group according to layoutMode and builds the page through createPage or createMapPage, which
 * hand the RecyclerView to the subclass's setup methods. setActivity has to be called before data
 * arrives, because pages are inflated and item taps are routed through storeActivity.
 */
package com.miritix.camera.android.store.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.miritix.camera.android.database.store.DbStoreBean;
import com.miritix.camera.android.database.store.StoreBeanGroup;
import com.miritix.camera.android.database.store.StoreDataProvider;
import com.miritix.camera.android.database.type.StoreTypeBean;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.store.StoreActvity;
import com.miritix.camera.android.store.adapter.StoreTypePagerAdapter;
import com.miritix.camera.android.store.detail.StickerDetailActivity;
import com.miritix.camera.android.store.util.StoreItemListener;
import com.miritix.camera.android.store.util.StoreStateListener;
import com.miritix.camera.android.store.util.StoreUtil;
import com.sq.magic.camera.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class StoreBaseFragment extends Fragment implements StoreItemListener {
    /**
     * Values for layoutMode. showStoreData checks CHILD_ADD, CHILD_FLAT and CHILD_SLIDE, and any
     * other value, including the default MODE_FLAG_SLIDE, takes the branch that merges every type.
     */
    public static final int MODE_CHILD_SLIDE = 0;
    public static final int MODE_FLAG_SLIDE = 1;
    public static final int MODE_CHILD_FLAT = 2;
    public static final int MODE_CHILD_ADD = 3;
    public View dataRootView;
    public ProgressBar loadingProgress;
    public ViewPager viewPager;
    public TabLayout tabLayout;
    public StoreTypePagerAdapter pagerAdapter;
    public StoreActvity storeActivity;
    /**
     * Views built by showStoreData for the pager; onDestroyView empties this list together with
     * storeTypes, so a new view starts empty.
     */
    public ArrayList<View> pageViews = new ArrayList();
    /**
     * Primary keys of the shown group; when this list is non-empty, pages already exist for the
     * current view.
     */
    public ArrayList<StoreTypeBean> storeTypes = new ArrayList();
    public int layoutMode = MODE_FLAG_SLIDE;
    /**
     * Held for the fragment's whole life and emptied only in onDestroy.
     */
    public ArrayList<StoreStateListener> stateListeners = new ArrayList();
    public StoreDataProvider.StoreDataListener dataLoadCallback = new StoreDataProvider.StoreDataListener() {
        @Override
        public void onStoreDataLoaded(ResourceType resourceType, StoreBeanGroup storeBeanGroup) {
            // Runs before the null and empty check so the progress bar goes away even when there
            // is nothing to show.
            showContent();
            if (null != storeBeanGroup && storeBeanGroup.hasStoreData()) {
                showStoreData(storeBeanGroup);
            }
        }
    };

    public StoreBaseFragment() {
        super();
    }

    public void setActivity(StoreActvity activity) {
        this.storeActivity = activity;
    }

    /**
     * Hook for tabs that wire their own listeners; the base has none.
     */
    public void setListener() {
    }

    @Override
    public void onItemApply(DbStoreBean dbStoreBean) {
        // Applies the item through the activity using its first store type's server id; a null
        // item is ignored.
        if (null != dbStoreBean)
            StoreUtil.applyStoreResource(storeActivity, storeActivity.getStoreEntrance(), dbStoreBean.getPackageName(),
                    dbStoreBean.getStoreTypeBeans().get(0).getServerId());
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return (ViewGroup) inflater.inflate(getLayoutId(), container, false);
    }

    public abstract int getLayoutId();

    public abstract ResourceType getEditType();

    public void showContent() {
        loadingProgress.setVisibility(View.GONE);
        dataRootView.setVisibility(View.VISIBLE);
    }

    /**
     * Reads from getView, so it only works after onCreateView has returned a view; showContent and
     * showStoreData rely on the fields it sets.
     */
    public void findViews() {
        tabLayout = getView().findViewById(R.id.tabs);
        loadingProgress = (ProgressBar) getView().findViewById(R.id.store_loading_progress);
        viewPager = getView().findViewById(R.id.store_viewpager);
        dataRootView = getView().findViewById(R.id.data_root_view);
    }

    public final void loadStoreData() {
        // The result arrives at dataLoadCallback, which touches the view fields, so findViews must
        // already have run.
        StoreDataProvider.getInstance().load(getEditType(), true, dataLoadCallback);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // findViews runs first because the load callback shows and hides the views it looks up.
        findViews();
        loadStoreData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stateListeners.clear();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Emptying storeTypes lets showStoreData build pages again for the next view; without it,
        // the early return would leave the new pager without an adapter.
        storeTypes.clear();
        pageViews.clear();
    }

    /**
     * Pages are built only once per view. A later call finds storeTypes filled and returns early, so
     * repeated loads add no duplicate pages. storeTypes keeps every primary key even though each
     * mode builds one page.
     */
    public synchronized void showStoreData(StoreBeanGroup storeData) {
        if (storeTypes.size() > 0) {
            return;
        }
        Map<StoreTypeBean, List<DbStoreBean>> primeryStoreMap = storeData.getPrimaryStoreMap();
        Map<StoreTypeBean, List<DbStoreBean>> secondaryStoreMap = storeData.getSecondaryStoreMap();
        Iterator<StoreTypeBean> iterator = primeryStoreMap.keySet().iterator();
        while (iterator.hasNext()) {
            storeTypes.add(iterator.next());
        }
        // Second iterator, read only by the default branch that walks every type.
        Iterator<StoreTypeBean> iterator2 = primeryStoreMap.keySet().iterator();
        if (layoutMode == MODE_CHILD_ADD) {
            // The whole primary map goes to createMapPage; the base setupMapPage leaves the list
            // empty, so this mode needs a subclass override.
            View page = createMapPage(primeryStoreMap);
            pageViews.add(page);
        } else if (layoutMode == MODE_CHILD_FLAT) {
            ArrayList<DbStoreBean> mainDatas = new ArrayList<DbStoreBean>();
            Set<StoreTypeBean> storeTypes = primeryStoreMap.keySet();
            ArrayList<DbStoreBean> itemDatas = new ArrayList<DbStoreBean>();
            // Only the first key of the primary map is used. With primary [A, B] and secondary [C]
            // for that key, datas becomes [A, B, C] and topDatas becomes [C].
            if (storeTypes.size() != 0) {
                Iterator<StoreTypeBean> iteratorTypes = storeTypes.iterator();
                StoreTypeBean storeTypeBean = iteratorTypes.next();
                List<DbStoreBean> stickerBeanList = secondaryStoreMap.get(storeTypeBean);
                if (null != stickerBeanList) {
                    mainDatas.addAll(stickerBeanList);
                }
                List<DbStoreBean> stickerBeanList1 = primeryStoreMap.get(storeTypeBean);
                if (null != stickerBeanList1) {
                    itemDatas.addAll(stickerBeanList1);
                }
            }
            itemDatas.addAll(mainDatas);
            View page = createPage(itemDatas, mainDatas, false);
            pageViews.add(page);
        } else if (layoutMode == MODE_CHILD_SLIDE) {
            ArrayList<DbStoreBean> mainDatas2 = new ArrayList<DbStoreBean>();
            Set<StoreTypeBean> storeTypes2 = primeryStoreMap.keySet();
            ArrayList<DbStoreBean> itemDatas2 = new ArrayList<DbStoreBean>();
            if (storeTypes2.size() != 0) {
                Iterator<StoreTypeBean> iteratorTypes = storeTypes2.iterator();
                // Uses the same first key as the flat mode, but the secondary items are not
                // appended: primary [A, B] and secondary [C] give datas [A, B] and topDatas [C].
                StoreTypeBean storeTypeBean = iteratorTypes.next();
                List<DbStoreBean> stickerBeanList = secondaryStoreMap.get(storeTypeBean);
                if (null != stickerBeanList) {
                    mainDatas2.addAll(stickerBeanList);
                }
                List<DbStoreBean> stickerBeanList1 = primeryStoreMap.get(storeTypeBean);
                if (null != stickerBeanList1) {
                    itemDatas2.addAll(stickerBeanList1);
                }
            }
            View page = createPage(itemDatas2, mainDatas2, false);
            pageViews.add(page);
        } else {
            // All types are merged into a single page
            ArrayList<DbStoreBean> mainDatas2 = new ArrayList<DbStoreBean>();
            ArrayList<DbStoreBean> itemDatas2 = new ArrayList<DbStoreBean>();
            // Types are read in the map's key order, with primaries and secondaries collected
            // separately. T1 with primary [A] and secondary [X], then T2 with [B] and [Y], give
            // datas [A, B, X, Y] and topDatas [X, Y].
            while (iterator2.hasNext()) {
                StoreTypeBean typeBean = iterator2.next();
                List<DbStoreBean> stickerBeanList = secondaryStoreMap.get(typeBean);
                if (null != stickerBeanList) {
                    mainDatas2.addAll(stickerBeanList);
                }
                List<DbStoreBean> stickerBeanList1 = primeryStoreMap.get(typeBean);
                if (null != stickerBeanList1) {
                    itemDatas2.addAll(stickerBeanList1);
                }
            }
            itemDatas2.addAll(mainDatas2);
            View page = createPage(itemDatas2, mainDatas2, false);
            pageViews.add(page);
        }
        // The tab strip is hidden because every branch above adds exactly one page.
        tabLayout.setVisibility(View.GONE);
        pagerAdapter = new StoreTypePagerAdapter(pageViews, storeTypes);
        viewPager.setAdapter(pagerAdapter);
    }

    public final View createPage(List<DbStoreBean> datas, ArrayList<DbStoreBean> topDatas, boolean isNeedGride) {
        // Inflated with no parent, so the layout attributes on the root of store_page_layout are
        // not applied; storeActivity must be set by now.
        View page = LayoutInflater.from(storeActivity).inflate(R.layout.store_page_layout, null);
        RecyclerView recyclerview = page.findViewById(R.id.store_recylerview);
        if (layoutMode == MODE_CHILD_SLIDE) {
            recyclerview.setNestedScrollingEnabled(false);
        }
        // showStoreData always passes false, so its pages go through setupPage; setupGridPage runs
        // only when a caller passes true.
        if (isNeedGride) {
            setupGridPage(recyclerview, datas, topDatas);
        } else {
            setupPage(recyclerview, datas, topDatas);
        }
        return page;
    }

    public final View createMapPage(Map<StoreTypeBean, List<DbStoreBean>> datas) {
        View page = LayoutInflater.from(storeActivity).inflate(R.layout.store_page_layout, null);
        RecyclerView recyclerview = page.findViewById(R.id.store_recylerview);
        setupMapPage(recyclerview, datas);
        return page;
    }

    public abstract void setupPage(RecyclerView recyclerview, List<DbStoreBean> datas, List<DbStoreBean> topDatas);

    /**
     * Empty by default, so the list gets no adapter unless a subclass overrides this method.
     */
    public void setupMapPage(RecyclerView recyclerview, Map<StoreTypeBean, List<DbStoreBean>> datas) {
    }

    public abstract void setupGridPage(RecyclerView recyclerview, List<DbStoreBean> datas, List<DbStoreBean> topDatas);

    @Override
    public void onItemClick(DbStoreBean dbstoreBean) {
        // Only normal stickers open the detail screen; AR stickers, other types and null items
        // lead to no action.
        if (null != dbstoreBean) {
            ResourceType resourceType = StoreUtil.getResourceType(dbstoreBean.getPackageName());
            if (resourceType == ResourceType.NORMAL_STICKER) {
                StickerDetailActivity.startActivityForResult(storeActivity, dbstoreBean, storeActivity.getStoreEntrance(), 2);
            } else if (resourceType == ResourceType.AR_STICKER) {
            }
        }
    }
}
