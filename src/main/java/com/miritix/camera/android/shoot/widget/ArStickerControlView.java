/*
 * Hosts the AR sticker picker: a scrollable tab strip bound to a ViewPager with one
 * ArStickerListView page per sticker category, and forwards picks to a FaceUnityController as
 * StickerEffect objects. Loading starts in checkInitDatasState. It goes through loadPasterDatas,
 * either a background DB query or StoreDataProvider, and always ends in setPasterDatas. That
 * method builds pasterMap, listViews and storeTypes in the same order, so list index, tab index
 * and page index all line up. Selection state (SELECT_VIEWPAGER, SELECT_POSITION, PASTER_NAME,
 * applyTypeId, applyPasterName, selectedBean) is shared by the click listener, tab listener, clear
 * actions and pending-apply logic. setActivity and setOnFUControlListener must be called before
 * data arrives or a sticker is clicked.
 */
package com.miritix.camera.android.shoot.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.database.ResourceDatabase;
import com.miritix.camera.android.database.ResourceInitListener;
import com.miritix.camera.android.database.ResourceInitManager;
import com.miritix.camera.android.database.arsticker.ArStickerBean;
import com.miritix.camera.android.database.store.DbStoreBean;
import com.miritix.camera.android.database.store.StoreBeanGroup;
import com.miritix.camera.android.database.store.StoreDataProvider;
import com.miritix.camera.android.database.type.StoreTypeBean;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.log.AppLogger;
import com.miritix.camera.android.main.HomeActivity;
import com.miritix.camera.android.shoot.adapter.ArStickerPagerAdapter;
import com.miritix.camera.android.shoot.common.RecentStickerStore;
import com.miritix.camera.android.shoot.fragment.ControlFragment;
import com.miritix.camera.android.store.StoreActvity;
import com.miritix.camera.android.util.AsyncTask;
import com.miritix.camera.android.vip.util.VipUtil;
import com.miritix.camera.faceunity.FaceUnityController;
import com.miritix.camera.faceunity.entity.StickerEffect;
import com.bumptech.glide.Glide;
import com.sq.magic.camera.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ArStickerControlView extends FrameLayout {

    /**
     * Server ids of the two built-in pseudo-categories created in setPasterDatas; updateTabIcon
     * matches them to choose bundled icons when a type has no logo URL.
     */
    public static final int TITLE_LATELY = 0;
    public static final int TITLE_DOWNLOAD = -10;
    // 跳转到store 的 tab type
    public static final int STORE_MORE_TYPE = -1001;

    public TabLayout tabLayout;
    public ViewPager viewPager;
    public ArStickerPagerAdapter pagerAdapter;
    public TabSelectListener tabSelectListener;
    public PasterActionListener pasterActionListener;
    public List<ArStickerListView> listViews = new ArrayList<>();
    /**
     * Index of the shown tab; starts at 1, the download page, which is the second entry put into
     * pasterMap.
     */
    public int currentTab = 1;
    public int lastTab;
    public ImageView clearPasterIv;
    public ProgressBar loadingProgress;
    public ColorMatrixColorFilter grayColorFilter;
    public List<StoreTypeBean> storeTypes = new ArrayList<>();
    public int applyTypeId ;
    public String applyPasterName;
    public Context context;
    /**
     * Tab index holding the current selection; 1 is the download page, and SELECT_POSITION -1
     * means no item is selected.
     */
    public int SELECT_VIEWPAGER = 1;
    public int SELECT_POSITION = -1;
    /**
     * Holds bean.getName(), not the package name, and is passed to list views to keep their
     * highlight.
     */
    public String PASTER_NAME = "";
    public Activity activity;
    public FaceUnityController faceUnity;
    public ControlFragment.OuterItemClickListener outerItemClickListener;
    /**
     * Set to true only at the end of setPasterDatas; while false, setApplyData defers its
     * selection to pendingApply.
     */
    public boolean dataLoaded = false;// 标志是否加载数据
    /**
     * Read by loadPasterDatas: true queries the database directly, false goes through
     * StoreDataProvider.
     */
    public boolean forceReload = false; // 控制数据的重新加载

    public ArStickerControlView(@NonNull Context context) {
        this(context, null);
    }

    public ArStickerControlView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArStickerControlView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // The layout must contain the tabs, paster_viewpager, clear_paster_iv and loading_progress
        // views looked up below.
        LayoutInflater.from(context).inflate(R.layout.paster_control_layout, this);
        tabLayout = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.paster_viewpager);
        clearPasterIv = findViewById(R.id.clear_paster_iv);
        loadingProgress = findViewById(R.id.loading_progress);
        // The adapter starts with no pages; setupViews fills it once listViews is built.
        pagerAdapter = new ArStickerPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setTabsFromPagerAdapter(pagerAdapter);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabSelectListener = new TabSelectListener();
        pasterActionListener = new PasterActionListener();

        ColorMatrix cm = new ColorMatrix();
        // Saturation 0 gives the gray filter applied to unselected tabs whose icon comes from a
        // remote logo.
        cm.setSaturation(0);
        grayColorFilter = new ColorMatrixColorFilter(cm);
    }

    /**
     * Must run after listViews and storeTypes are filled, because tab i gets the icon of
     * storeTypes.get(i).
     */
    public final void setupViews() {
        pagerAdapter.setPages(listViews);
        tabLayout.setupWithViewPager(viewPager);

        for (int i = 0; i < storeTypes.size(); i++) {
            // Each tab gets its own ImageView custom view, which the tab listeners later cast back
            // to update the icon.
            ImageView tabIv = new ImageView(context);
            // 设置默认状态下的icon
            updateTabIcon(storeTypes.get(i), false, tabIv);
            if (tabLayout != null && tabLayout.getTabAt(i) != null) {
                tabLayout.getTabAt(i).setCustomView(tabIv);
            }
        }
        tabLayout.addOnTabSelectedListener(tabSelectListener);
        clearPasterIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets every selection field to its default (download tab, no position, empty
                // names) and clears the highlight on all pages, unlike clearPaster, which clears
                // only the current page.
                SELECT_POSITION = -1;
                SELECT_VIEWPAGER = 1;
                PASTER_NAME = "";
                applyTypeId = -1;
                applyPasterName = "";
                selectedBean = null;
                for (ArStickerListView listView : listViews) {
                    listView.clearPaster();
                }
                // A "none" effect is sent so the face engine removes the active sticker.
                StickerEffect sticker = new StickerEffect("none", 0, "none", 6, 0, 0);
                faceUnity.onEffectSelected(sticker);
                if (outerItemClickListener != null) {
                    outerItemClickListener.onOuterItemClick();
                }
            }
        });
    }

    private void setPasterDatas(StoreBeanGroup groups) {
        // Once pages exist this returns at once, so a second load callback (listener plus
        // provider) cannot build duplicate pages.
        if (listViews.size() != 0) {
            return;
        }
        Map<StoreTypeBean, List<DbStoreBean>> primaryStoreMap = groups.getPrimaryStoreMap();
        StoreTypeBean typeBean = new StoreTypeBean(ResourceType.AR_STICKER, TITLE_LATELY, "lately", null, 0);
        StoreTypeBean downloadTypeBean = new StoreTypeBean(ResourceType.AR_STICKER, TITLE_DOWNLOAD, "sownload", null, 0);
        // pasterMap is a LinkedHashMap, so these two keys take indices 0 (lately) and 1 (download)
        // and the store categories follow in the order of the primary map.
        pasterMap.put(typeBean, new ArrayList<DbStoreBean>());
        pasterMap.put(downloadTypeBean, new ArrayList<DbStoreBean>());

        // The lists are put in by reference, so the padding below is added to the group's own
        // lists.
        pasterMap.putAll(primaryStoreMap);

        for (StoreTypeBean key : pasterMap.keySet()) {
            // A null key gets neither a page nor a tab, so listViews and storeTypes stay the same
            // length.
            if (key != null) {
                List<DbStoreBean> list = pasterMap.get(key);
                // 追加五个空的 DbStoreBean
                list.add(new DbStoreBean());
                list.add(new DbStoreBean());
                list.add(new DbStoreBean());
                list.add(new DbStoreBean());
                list.add(new DbStoreBean());
                // The page index handed to each list view is its position in listViews, which is
                // also its tab position and the tabPosition later reported in onPasterClicked.
                listViews.add(new ArStickerListView(activity, listViews.size(), key, list, pasterActionListener));
                storeTypes.add(key);
            }
        }
        setupViews();
        loadingProgress.setVisibility(GONE);
        dataLoaded = true;
        // shouldSelectNormal starts true, so the first build selects tab SELECT_VIEWPAGER; a
        // selection requested before loading (pendingApply) is applied after that.
        if (shouldSelectNormal) {
            setNormalSelect();
        }
        if (pendingApply) {
            AppLogger.logInfo("TAG", "--------------setPasterDatas:" + applyPasterName);
            selectPaster(applyTypeId, applyPasterName);
        }
    }


    public final void loadPasterDatasAsync() {
        // The database query runs off the main thread, and the result is posted back to the UI
        // thread through the activity.
        AsyncTask.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                List<DbStoreBean> source = ResourceDatabase.getInstance(getContext()).storeDao().queryByResType(ResourceType.AR_STICKER);
                final StoreBeanGroup groups = StoreDataProvider.getInstance().buildStoreResult(ResourceType.AR_STICKER, source);
                Activity activity = ArStickerControlView.this.activity;
                // With no activity set, the result is dropped: no pages are built and the loading
                // progress stays visible.
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setPasterDatas(groups);
                        }
                    });
                }

            }
        });
    }

    /**
     * Synchronized on the view instance, the same lock updateResource takes.
     */
    public final synchronized void loadPasterDatas() {
        if (forceReload) {
            loadPasterDatasAsync();
        } else {
            StoreDataProvider.getInstance().load(ResourceType.AR_STICKER, true, storeLoadCallback);
        }
    }

    /**
     * Does nothing while pages exist. When isInitFinished returns true it loads at once; otherwise
     * dbChangeListener triggers the load later.
     */
    public void checkInitDatasState(boolean forceReload) {
        // Saved for loadPasterDatas, which may run now or later from dbChangeListener.
        this.forceReload = forceReload;
        if (listViews.size() == 0) {
            // Cleared so that setApplyData calls made during the reload are deferred until the new
            // pages exist.
            dataLoaded = false;
            if (ResourceInitManager.getInstance().isInitFinished(ResourceType.AR_STICKER)) {
                loadPasterDatas();
            } else {
                ResourceInitManager.getInstance().addListener(ResourceType.AR_STICKER, dbChangeListener);
            }
        }
    }

    /**
     * Ignores the type and storeFinished arguments and always reloads; it stays registered until
     * destory removes it.
     */
    public ResourceInitListener dbChangeListener = new ResourceInitListener() {
        @Override
        public void onInitFinished(ResourceType type, boolean storeFinished) {
            loadPasterDatas();
        }
    };

    public void destory() {
        // Cancels the delayed setNormalSelect and position runnables posted by clearPaster and
        // setNormalSelect.
        handler.removeCallbacksAndMessages(null);
        ResourceInitManager.getInstance().removeListener(ResourceType.AR_STICKER, dbChangeListener);
    }

    /**
     * Callback for the non-forced path; builds pages from the provider's grouped result.
     */
    public StoreDataProvider.StoreDataListener storeLoadCallback = new StoreDataProvider.StoreDataListener() {
        @Override
        public void onStoreDataLoaded(ResourceType type, StoreBeanGroup storeBeanGroup) {
            setPasterDatas(storeBeanGroup);
        }
    };

    /**
     * Category to sticker list; insertion order defines tab order, so it must stay a
     * LinkedHashMap.
     */
    public Map<StoreTypeBean, List<DbStoreBean>> pasterMap = new LinkedHashMap<>();

    public void clearPaster() {
        try {
            // Only the currently shown page has its highlight cleared, and only if that page
            // exists.
            if (listViews != null && listViews.size() > currentTab) {
                StickerEffect sticker = new StickerEffect("none", 0, "none", 6, 0, 0);
                faceUnity.onEffectSelected(sticker);
                listViews.get(currentTab).clearPaster();
            }
            // Returns to the defaults the clear button sets, plus currentTab = 1; after 500 ms
            // setNormalSelect selects the download tab with position -1.
            currentTab = 1;
            SELECT_POSITION = -1;
            SELECT_VIEWPAGER = 1;
            PASTER_NAME = "";
            applyTypeId = -1;
            applyPasterName = "";
            selectedBean = null;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setNormalSelect();
                }
            }, 500);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void selectPaster(int typeId, String packageName) {
        // Clears the pending flag that setPasterDatas checks, so a deferred apply happens only
        // once.
        pendingApply = false;
        if (storeTypes != null && storeTypes.size() > 0) {
            for (int i = 0; i < storeTypes.size(); i++) {
                // Matches on server id, not position; for example typeId -10 (TITLE_DOWNLOAD)
                // matches index 1. The loop does not break, so if several types share an id, each
                // is selected in turn and the last one stays selected.
                if (storeTypes.get(i).getServerId() == typeId) {
                    if (tabLayout.getTabAt(i) != null) {
                        tabLayout.getTabAt(i).select();
                        ImageView customView = (ImageView) tabLayout.getTabAt(i).getCustomView();
                        updateTabIcon(storeTypes.get(i), true, customView);
                    }
                    if (listViews != null && listViews.size() > i) {
                        ArStickerListView listView = listViews.get(i);
                        if (listView != null) {
                            listView.setSelectPaster(packageName);
                        }
                    }
                }
            }
        }
    }

    public boolean isUseVipResource() {
        // True only when a sticker is selected, the user is not VIP, and the bean needs payment or
        // is locked.
        return selectedBean != null && !VipUtil.isVip() && (selectedBean.isNeedPay() || selectedBean.isLock());
    }

    public void refleshDatas(String packageName, boolean keepSelected, boolean force) {
        // Each page refreshes the entry for packageName while passing PASTER_NAME so its highlight
        // is kept.
        if (keepSelected) {
            if (listViews != null && listViews.size() > 0) {
                for (ArStickerListView listView : listViews) {
                    listView.updatePaster(packageName, keepSelected, PASTER_NAME, force);
                }
            }
        } else if (!keepSelected) {
            if (listViews != null) {
                listViews.size();
            }
        }
    }

    public void setApplyDownLoadPaster(int type, String packageName) {
        // The type id is always forced to TITLE_DOWNLOAD, and the code assumes the download page
        // sits at index 1, as setPasterDatas builds it.
        applyTypeId = TITLE_DOWNLOAD;
        applyPasterName = packageName;
        if (listViews != null && listViews.size() > 1) {
            ArStickerListView listView = listViews.get(1);
            // The download page is reset, reloaded and then told to select the package, in that
            // order, so the new item exists before it is selected.
            listView.reSetMarks();
            listView.initData(activity, TITLE_DOWNLOAD);
            listView.setSelectPaster(packageName);
        }
    }

    public class TabSelectListener implements TabLayout.OnTabSelectedListener {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // currentTab is updated before listViews is indexed with it, so clearPaster and
            // onPasterClicked see the new tab.
            currentTab = tab.getPosition();
            ImageView tabIcon = (ImageView) tab.getCustomView();
            if (tabIcon != null) {
                ArStickerListView listView = listViews.get(currentTab);
                StoreTypeBean typeBean = listView.getStoreTypeBean();
                updateTabIcon(typeBean, true, tabIcon);
                if (activity != null) {
                    listView.setViewList(listViews);
                    // The lately page is reloaded every time it is shown, so stickers added to
                    // RecentStickerStore since the last visit appear; its highlight is restored
                    // only if the selection lives on this tab.
                    if (currentTab == 0) {
                        listView.initData(activity, TITLE_LATELY);
                        if (currentTab == SELECT_VIEWPAGER) {
                            listView.setSelectPaster(PASTER_NAME);
                        }
                    }
                    // The download page re-selects by name rather than position, because its
                    // contents can change after downloads.
                    if (currentTab == 1) {
                        if (currentTab == SELECT_VIEWPAGER) {
                            listView.getAdapter().selectByName(PASTER_NAME);
                        }
                    }
                }
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            // The bounds check protects against tabs that outlive a cleared listViews during
            // updateResource.
            lastTab = tab.getPosition();
            ImageView tabIcon = (ImageView) tab.getCustomView();
            if (tabIcon != null && listViews.size() > lastTab) {
                ArStickerListView listView = listViews.get(lastTab);
                StoreTypeBean typeBean = listView.getStoreTypeBean();
                updateTabIcon(typeBean, false, tabIcon);
            }
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    }

    public DbStoreBean selectedBean;

    /**
     * Each ArStickerListView reports item clicks, downloads and position changes through this
     * interface.
     */
    public interface OnPasterActionListener {
        void onPositionChanged(int position);

        void onPasterDownloaded(DbStoreBean bean);

        void onPasterClicked(DbStoreBean bean, int pasterPosition, int tabPosition);
    }

    public class PasterActionListener implements OnPasterActionListener {

        @Override
        public void onPasterClicked(DbStoreBean bean, int pasterPosition, int tabPosition) {
            // The store entry opens the store screen instead of applying an effect; context must
            // be an Activity for the cast.
            if (bean.getType() == STORE_MORE_TYPE) {
                StoreActvity.startActivityForResult((Activity) context, HomeActivity.STORE_ARSTICKER_REQUEST_CODE, 4);
            } else {
                // When the pick is on another tab, the old tab's highlight is cleared first so
                // only one page shows a selection.
                if (listViews != null && tabPosition != SELECT_VIEWPAGER) {
                    listViews.get(SELECT_VIEWPAGER).getAdapter().setSelectedPosition(-1);
                }
                SELECT_VIEWPAGER = tabPosition;
                SELECT_POSITION = pasterPosition;
                PASTER_NAME = bean.getName();
                selectedBean = bean;
                // tabPosition indexes storeTypes, which relies on list views being created with
                // their index in setPasterDatas.
                applyTypeId = storeTypes.get(tabPosition).getServerId();
                applyPasterName = bean.getPackageName();
                final ArStickerBean sticker = bean.getLocalArStickerBean();
                // A bean with no local sticker data still becomes the selection, but no effect is
                // applied and the outer listener is not called.
                if (sticker == null) {
                    return;
                }
                StickerEffect stickerEffect = new StickerEffect(sticker.getName(), 0, sticker.getBundlePath(), 4, 1, 0);
                faceUnity.onEffectSelected(stickerEffect);
                if (outerItemClickListener != null) {
                    outerItemClickListener.onOuterItemClick();
                }
                // Picks made from the lately tab itself are not added to the recent store again.
                if (currentTab != 0) {
                    RecentStickerStore.getInstance().addSticker(sticker.getPackageName(), sticker.getPackageName());
                }
            }
        }

        @Override
        public void onPasterDownloaded(DbStoreBean bean) {
            if (bean != null && bean.getPackageName() != null) {
                for (int i = 0; i < listViews.size(); i++) {
                    // The download page (index 1) is reloaded so the new package is listed; every
                    // page except lately (index 0) then refreshes that package's entry without
                    // keeping the selection.
                    if (i == 1) {
                        listViews.get(i).initData(activity, TITLE_DOWNLOAD);
                    }
                    if (i != 0) {
                        listViews.get(i).updatePaster(bean.getPackageName(), false, PASTER_NAME, false);
                    }
                }
            }
        }

        @Override
        public void onPositionChanged(int position) {
            // Only records the position; tab and name stay as set by the last click.
            SELECT_POSITION = position;
        }
    }

    public final void updateTabIcon(StoreTypeBean storeTypeBean, boolean isSelected, ImageView tabIv) {
        if (storeTypeBean == null) {
            return;
        }
        // 特殊item处理
        if (storeTypeBean.getLogoUrl() == null) {
            if (storeTypeBean.getServerId() == TITLE_LATELY) {
                if (isSelected) {
                    tabIv.setImageResource(R.mipmap.lately_light_icon);
                } else {
                    tabIv.setImageResource(R.mipmap.lately_gray_icon);
                }
            } else if (storeTypeBean.getServerId() == TITLE_DOWNLOAD) {
                if (isSelected) {
                    tabIv.setImageResource(R.mipmap.title_download_laight_icon);
                } else {
                    tabIv.setImageResource(R.mipmap.title_download_gray_icon);
                }
            }
        } else {
            // Loaded with the application context, so the request is not bound to the activity's
            // lifecycle; the selected state swaps the gray filter for a plain one.
            Glide.with(CameraApp.getApplication()).load(storeTypeBean.getLogoUrl()).into(tabIv);
            if (isSelected) {
                tabIv.setColorFilter(new ColorFilter());
            } else {
                tabIv.setColorFilter(grayColorFilter);
            }
        }
    }

    /**
     * Bound to the looper of the thread that constructs the view, which runs the delayed selection
     * runnables.
     */
    public Handler handler = new Handler();

    /**
     * Set by setApplyData and cleared by selectPaster; lets a selection requested before loading
     * be applied by setPasterDatas.
     */
    public boolean pendingApply = false;
    public void setApplyData(int type, String packageName) {
        applyTypeId = type;
        applyPasterName = packageName;
        // If pages already exist the selection is applied now; otherwise setPasterDatas applies it
        // after building.
        pendingApply = true;
        if (dataLoaded) {
            selectPaster(type, packageName);
        }
    }

    public boolean shouldSelectNormal = true;


    /**
     * With no tabs yet, shouldSelectNormal stays true so setPasterDatas calls this again once
     * pages exist.
     */
    public void setNormalSelect() {
        if (tabLayout != null) {
            if (tabLayout.getTabCount() > 0) {
                shouldSelectNormal = false;
            } else {
                shouldSelectNormal = true;
            }
            if (tabLayout.getTabAt(SELECT_VIEWPAGER) != null) {
                tabLayout.addOnTabSelectedListener(tabSelectListener);
                tabLayout.getTabAt(SELECT_VIEWPAGER).select();
                if (storeTypes.size() > SELECT_VIEWPAGER) {
                    ImageView customView = (ImageView) tabLayout.getTabAt(SELECT_VIEWPAGER).getCustomView();
                    updateTabIcon(storeTypes.get(SELECT_VIEWPAGER), true, customView);
                }
                final ArStickerListView listView = listViews.get(SELECT_VIEWPAGER);
                // The position is set now and, on the download tab, again after 300 ms.
                listView.getAdapter().setSelectedPosition(SELECT_POSITION);
                if (SELECT_VIEWPAGER == 1) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.getAdapter().setSelectedPosition(SELECT_POSITION);
                        }
                    }, 300);
                }
            }
        } else {
            shouldSelectNormal = true;
        }
    }


    public void setOnFUControlListener(@NonNull FaceUnityController controller) {
        faceUnity = controller;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setOuterArStickerItemClickListener(ControlFragment.OuterItemClickListener listener) {
        outerItemClickListener = listener;
    }

    /**
     * Runs on the UI thread because it tears down views.
     */
    public synchronized void updateResource() {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Emptying listViews lets checkInitDatasState rebuild; forceReload true sends
                    // the reload through the direct database query.
                    storeTypes.clear();
                    listViews.clear();
                    pasterMap.clear();
                    pagerAdapter.notifyDataSetChanged();
                    viewPager.removeAllViews();
                    tabLayout.removeAllTabs();
                    loadingProgress.setVisibility(VISIBLE);
                    checkInitDatasState(true);
                    // Re-queues the current selection; since checkInitDatasState has just set
                    // dataLoaded false, it is applied when setPasterDatas finishes.
                    setApplyData(applyTypeId, applyPasterName);
                }
            });
        }
    }
}
