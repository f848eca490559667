/*
 * Runs the sticker editing panel: a horizontal tab strip and a paged sticker grid below a sticker
 * preview view. reloadStickers reads downloaded sticker records on a background executor and
 * prunes packages whose local files cannot be confirmed. On the UI thread it merges the usable
 * records with any store beans into displayItems, cuts them into pages with buildPages and feeds
 * both adapters. Store data arrives separately through storeChangeListener and onStoreLoaded,
 * which rebuild only when no reload is in flight. Tab 0 is the recent group and tab k maps to
 * displayItems.get(k - 1). Selection requests made while loads are pending are parked in
 * selectedPackage and replayed when loading ends.
 */
package com.miritix.camera.android.edit.sticker;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.miritix.camera.android.analytics.EventTracker;
import com.miritix.camera.android.database.AssetResourceManager;
import com.miritix.camera.android.database.ResourceDatabase;
import com.miritix.camera.android.database.ResourceInitListener;
import com.miritix.camera.android.database.ResourceInitManager;
import com.miritix.camera.android.database.store.DbStoreBean;
import com.miritix.camera.android.database.store.StoreBeanGroup;
import com.miritix.camera.android.database.store.StoreDataProvider;
import com.miritix.camera.android.database.sticker.StickerEntity;
import com.miritix.camera.android.edit.base.BaseEditController;
import com.miritix.camera.android.edit.base.EditView;
import com.miritix.camera.android.edit.base.IntentExtras;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.edit.base.SpacingDecoration;
import com.miritix.camera.android.edit.source.sticker.ListStickerSource;
import com.miritix.camera.android.edit.source.sticker.LocalStickerSource;
import com.miritix.camera.android.edit.source.sticker.StickerPackage;
import com.miritix.camera.android.edit.source.sticker.StickerSource;
import com.miritix.camera.android.edit.source.sticker.StoreStickerSource;
import com.miritix.camera.android.edit.sticker.adapter.StickerPagerAdapter;
import com.miritix.camera.android.edit.sticker.adapter.StickerTabAdapter;
import com.miritix.camera.android.edit.sticker.decode.StickerCacheManager;
import com.miritix.camera.android.edit.sticker.function.StickerFunctionManager;
import com.miritix.camera.android.edit.sticker.util.StickerOperationListener;
import com.miritix.camera.android.edit.sticker.util.StickerUtils;
import com.miritix.camera.android.edit.sticker.view.StickerEditView;
import com.miritix.camera.android.store.StoreActvity;
import com.miritix.camera.android.subscribe.ui.SubscribeActivity;
import com.miritix.camera.android.util.AsyncTask;
import com.miritix.camera.android.util.DensityUtil;
import com.miritix.camera.android.vip.util.VipUtil;
import com.miritix.camera.android.contant.AppConstants;
import com.sq.magic.camera.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 贴图编辑界面
 */
public class StickerEditPanel extends BaseEditController<StickerEditView, View, View> {

    /**
     * Horizontal tab strip; position 0 is the recent group and each later position is one element
     * of displayItems.
     */
    public RecyclerView tabRecycler;
    //分页指示器
    public LinearLayout indicatorLayout;
    //面板展开/收起按钮
    public ImageView switchButton;

    /**
     * Shows one page per entry of stickerPages; a page is mapped back to its tab through the
     * source's getStart value.
     */
    public ViewPager viewPager;
    public StickerPagerAdapter pageAdapter;

    public StickerTabAdapter tabAdapter;

    /**
     * Registered only while resource initialisation for normal stickers is unfinished, so the
     * first reload can start when it completes; onFunctionShown removes it.
     */
    public ResourceInitListener databaseListener;

    /**
     * Local StickerEntity records come first, then store beans. Element i is shown by tab i + 1,
     * so the order must match the order buildPages uses.
     */
    public List<Object> displayItems;

    /**
     * Null until the first reload reaches the UI thread; onStoreLoaded refuses to rebuild while it
     * is null.
     */
    public List<StickerEntity> recentStickers;

    /**
     * Built-in packages taken from the function manager. The background step of reloadStickers
     * prunes them in place, and they fill the recent pages.
     */
    public List<StickerPackage> sourceStickers;

    public List<StickerSource> stickerPages;

    /**
     * Latest store result, or null until one arrives; both rebuild paths append its beans after
     * the local records.
     */
    public StoreBeanGroup storeInfo;

    /**
     * Replaced on every initFunction and cleared in onFunctionShown; both adapters and the sticker
     * click handler read bitmaps from it.
     */
    public StickerCacheManager cacheManager;

    public ViewPager.OnPageChangeListener pageChangeListener;

    /**
     * Distance in pixels the bottom view slides down when the panel collapses.
     */
    public int panelHeight;
    /**
     * Starts true; initFunction relies on this to run its slide-in path on first entry.
     */
    public boolean panelExpanded = true;

    /**
     * Package of the current or requested tab; "sticker_recent_packagename" stands for tab 0. It
     * outlives reloads so the selection can be restored afterwards.
     */
    public String selectedPackage;
    public Object selectedTag;

    /**
     * Counts reloads started but not yet finished. Selection and store merging wait for it to
     * reach zero, so every increment needs a matching decrement on every exit path.
     */
    public AtomicInteger pendingLoads = new AtomicInteger(0);

    /**
     * True from registerStoreListener until a non-empty normal-sticker store result arrives.
     */
    public boolean storeListening;

    /**
     * A tab with a null tag is the recent tab. Setting shouldScroll first lets the selection
     * re-expand a collapsed panel.
     */
    public View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            shouldScroll = true;
            if (view.getTag() == null) {
                selectRecentTab(true);
                EventTracker.trackEvent(getContext(), "EffectsRecent");
            } else {
                Object tag = view.getTag();
                selectItem(tag, true);
                if (tag instanceof StickerEntity) {
                    EventTracker.trackEventLabel(getContext(), "EffectsTabCli",
                            ((StickerEntity) tag).getName());
                } else if (tag instanceof DbStoreBean) {
                    EventTracker.trackEventLabel(getContext(), "EffectsTabCli",
                            ((DbStoreBean) tag).getName());
                }
            }
        }
    };
    public View.OnClickListener stickerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The pay check looks at selectedTag, the item of the current tab, not at the clicked
            // sticker; a non-VIP user on a paid tab is sent to the subscription screen.
            if (!VipUtil.isVip() && StickerUtils.isNeedPay2(selectedTag)) {
                SubscribeActivity.startActivity(getContext(), 7);
            } else {
                Object obj = view.getTag();
                if (obj instanceof StickerPackage) {
                    StickerPackage sticker = (StickerPackage) obj;
                    // If the cache returns no bitmap, nothing is added and nothing is tracked.
                    Bitmap bitmapAdd = cacheManager.getBitmap(sticker.getName(),
                            sticker.getPackageName(), sticker.getResources());
                    if (bitmapAdd != null) {
                        topView.addNormalSticker(sticker.getName(), sticker.getPackageName(), bitmapAdd, true);
                        // Writes the package's resources back to the manager's copy, so later
                        // reloads can reuse them without matching records again.
                        applyStickerResources(sticker.getName(), sticker.getPackageName(), sticker.getResources());
                        EventTracker.trackEventLabel(getContext(), "StickersUsed",
                                sticker.getPackageName() + ":" + sticker.getName());
                    }
                }
            }
        }
    };

    /**
     * Results for other resource types or without store data are ignored, so storeListening stays
     * true until real data arrives.
     */
    public StoreDataProvider.StoreDataListener storeChangeListener =
            new StoreDataProvider.StoreDataListener() {
                @Override
                public void onStoreDataLoaded(ResourceType type, StoreBeanGroup result) {
                    if (type == ResourceType.NORMAL_STICKER && result.hasStoreData()) {
                        storeListening = false;
                        onStoreLoaded(result);
                    }
                }
            };

    /**
     * One-shot flag. Each selection clears it, and while it is true a selection also expands a
     * collapsed panel.
     */
    public boolean shouldScroll = true;
    /**
     * Set by requestPackage. While true, reloadStickers neither restores the selection nor
     * dismisses loading, and leaves both to onStoreLoaded.
     */
    public boolean loadingPending = false;

    public final ViewPager.OnPageChangeListener createPageChangeListener() {
        return new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Maps the page back to its tab, because buildPages gives recent pages start 0 and
                // pages of display item i start i + 1.
                StickerSource source = stickerPages.get(i);
                int tabIndex = source.getStart();
                tabAdapter.setSelected(tabIndex);
                tabRecycler.scrollToPosition(tabAdapter.getSelectedPosition());
                updateIndicators(tabIndex, source.getSpanCount(), 10);
                // Tab 0 has no tag, so only the marker package name is recorded; any other tab
                // reads its tag from displayItems at tabIndex - 1.
                if (tabIndex == 0) {
                    selectedPackage = "sticker_recent_packagename";
                    selectedTag = null;
                } else {
                    selectedTag = displayItems.get(tabIndex - 1);
                    selectedPackage = StickerUtils.getPackageName2(selectedTag);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        };
    }

    @Override
    public void release() {
        StickerFunctionManager.releaseInstance();
    }

    @Override
    public void onFunctionShown(EditView editView) {
        // The listener is removed first so a late init callback cannot start reloadStickers after
        // the panel is torn down.
        if (databaseListener != null) {
            ResourceInitManager.getInstance().removeListener(ResourceType.NORMAL_STICKER, databaseListener);
            databaseListener = null;
        }
        cacheManager.clear();
        topView.reset();
        // Detaching the adapter drops the pages; reloadStickers attaches it again on the next
        // load.
        viewPager.setAdapter(null);
    }


    @Override
    public void onPause() {
        // Shows loading and starts a fresh reload, which dismisses it once done unless a store
        // request is still pending.
        showLoading();
        reloadStickers();
    }

    @Override
    public float getTabHeight() {
        return getResources2().getDimension(R.dimen.edit_sticker_tab_height);
    }

    @Override
    public float getBottomBarHeight() {
        return getResources2().getDimension(R.dimen.edit_bottom_bar_height);
    }

    @Override
    public boolean supportsCompare() {
        return true;
    }


    @Override
    public void onCompareToggled(boolean toggled) {
        if (toggled) {
            topView.showOriginalBitmap();
        } else {
            topView.showEffect();
        }
    }

    /**
     * The confirm button follows sticker visibility, and any scale change on the preview collapses
     * an expanded panel by simulating a tap on the switch button.
     */
    public final void bindEditListener() {
        topView.setListener(new StickerOperationListener() {
            @Override
            public void onVisibilityChanged(boolean visible) {
                setConfirmEnable(visible);
            }

            @Override
            public void onScaleChanged(float scale) {
                if (panelExpanded) {
                    switchButton.performClick();
                }
            }
        });
    }

    @Override
    public void initFunction(EditView editView, boolean isFirst) {
        // One-time view lookup and adapter setup; the code after this block runs on every entry.
        if (isFirst) {
            StickerFunctionManager.getInstance();
            panelHeight = getResources2().getDimensionPixelSize(R.dimen.edit_sticker_pannel_height);
            tabRecycler = (RecyclerView) bottomView.findViewById(R.id.sticker_tab_list);
            indicatorLayout = (LinearLayout) bottomView.findViewById(R.id.indicator_layout);
            View storeButton = bottomView.findViewById(R.id.sticker_store);
            storeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StoreActvity.startActivityForResult(getContext(), 1, 3);
                }
            });
            tabRecycler.setLayoutManager(new LinearLayoutManager(getContext(),
                    LinearLayoutManager.HORIZONTAL, false));
            tabRecycler.addItemDecoration(new SpacingDecoration(DensityUtil.dpToPx(
                    getContext(), 10), DensityUtil.dpToPx(getContext(), 10),
                    DensityUtil.dpToPx(getContext(), 7.5f)));
            // Removing the item animator lets the frequent full refreshes and selection changes
            // redraw without item animations.
            tabRecycler.setItemAnimator(null);
            viewPager = (ViewPager) bottomView.findViewById(R.id.sticker_view_pager);
            pageChangeListener = createPageChangeListener();
            viewPager.addOnPageChangeListener(pageChangeListener);
            switchButton = (ImageView) bottomView.findViewById(R.id.sticker_switch);
            switchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap flips the state: the bottom view slides by panelHeight over 350 ms
                    // and the arrow turns 180 degrees. The preview is then told whether the panel
                    // is showing.
                    if (panelExpanded) {
                        panelExpanded = false;
                        bottomView.animate().translationY(panelHeight).setDuration(350).start();
                        switchButton.animate().rotation(180).setDuration(450).start();
                    } else {
                        panelExpanded = true;
                        bottomView.animate().translationY(0).setDuration(350).start();
                        switchButton.animate().rotation(0).setDuration(450).start();
                    }
                    topView.setHasPopView(panelExpanded);
                }
            });
            bindEditListener();
            tabAdapter = new StickerTabAdapter(getContext(), tabClickListener);
            tabRecycler.setAdapter(tabAdapter);
            pageAdapter = new StickerPagerAdapter(getContext(), stickerClickListener);
            registerStoreListener();
        }
        // Either branch ends expanded. An expanded-state panel is first moved to the collapsed
        // pose and marked collapsed, so the simulated tap slides it up from hidden; a collapsed
        // panel is simply tapped open.
        if (panelExpanded) {
            bottomView.setTranslationY(panelHeight);
            switchButton.setRotation(180);
            panelExpanded = false;
            switchButton.performClick();
        } else {
            switchButton.performClick();
        }
        topView.setImageBitmap(bitmapSource.getValue());
        // A new cache per entry, handed to the pager adapter here and to the tab adapter at the
        // next rebuild.
        cacheManager = new StickerCacheManager();
        pageAdapter.setCacheManager(cacheManager);
        setConfirmEnable(false);
        setCompareEnable(true);
        setBottomBarName(R.string.edit_stickers);
        // If initialisation is unfinished, the loading state stays up and the reload waits for the
        // listener. The listener object is created once and reused on later entries.
        if (!ResourceInitManager.getInstance().isInitFinished(ResourceType.NORMAL_STICKER)) {
            showLoading();
            if (databaseListener == null) {
                databaseListener = new ResourceInitListener() {
                    @Override
                    public void onInitFinished(ResourceType type, boolean success) {
                        if (success) {
                            reloadStickers();
                        }
                    }
                };
            }
            ResourceInitManager.getInstance().addListener(ResourceType.NORMAL_STICKER, databaseListener);
        } else {
            showLoading();
            reloadStickers();
        }
        EventTracker.trackEvent(getContext(), "StickersEditCli");
    }

    /**
     * 注册商店数据监听器
     */
    public final void registerStoreListener() {
        // Setting the flag before load matters if the callback fires synchronously: that callback
        // sets it to false, and setting it after the call would undo that.
        storeListening = true;
        StoreDataProvider.getInstance().load(ResourceType.NORMAL_STICKER, true, storeChangeListener);
    }

    /**
     * 商店数据加载完成时调用，合并本地数据和商店数据，刷新标签和分页。
     *
     * @param storeInfo 商店数据。
     */
    public final void onStoreLoaded(StoreBeanGroup storeInfo) {
        // The result is stored before the guard, so a reload still in flight merges it in its own
        // UI step; rebuilding here would race that reload.
        this.storeInfo = storeInfo;
        if (!(pendingLoads.get() == 0 && recentStickers != null)) {
            return;
        }
        // Recent records first, then store beans, keeping the tab-index offset of one that
        // buildPages and the page listener rely on.
        displayItems = new ArrayList<>();
        displayItems.addAll(recentStickers);
        displayItems.addAll(this.storeInfo.getStoreBeans());
        stickerPages = buildPages(sourceStickers, displayItems, 10);
        tabAdapter.setCacheManager(cacheManager);
        tabAdapter.setItems(displayItems);
        tabAdapter.notifyDataSetChanged();
        pageAdapter.setSources(stickerPages);
        pageAdapter.notifyDataSetChanged();
        // The selection falls back in this order: the recent tab when there are no items, then the
        // remembered package, then the first item.
        if (displayItems == null || displayItems.size() == 0) {
            selectRecentTab(false);
        } else if (selectedPackage != null) {
            selectPackage(selectedPackage);
        } else {
            selectItem(displayItems.get(0), false);
        }
        // Dismisses the loading state that requestPackage left up for this store result.
        if (loadingPending) {
            dismissLoading();
            loadingPending = false;
        }
    }


    /**
     * 异步执行业务主流程。
     * 修剪无效数据、生成可用列表、生成ui需要的数据。
     */
    public final void reloadStickers() {
        // Incremented on the calling thread before any work, so selections made meanwhile see a
        // pending load. sourceStickers is read here and then changed in place on the background
        // thread.
        pendingLoads.incrementAndGet();
        sourceStickers = StickerFunctionManager.getInstance().getPackages();
        AsyncTask.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                List<StickerEntity> storeStickers = ResourceDatabase.getInstance(
                        getContext()).stickerDao().findByResTypeAndDownloaded(ResourceType.NORMAL_STICKER, true);
                // Pruning runs first, so source packages without a confirmed local record are gone
                // before resources are matched by package name.
                pruneUnavailable(sourceStickers, storeStickers);
                assignStickerPackages(sourceStickers, storeStickers);
                // Records that pruning marked as not downloaded drop out here, because the filter
                // also checks isDownloaded.
                final List<StickerEntity> available = filterAvailable(storeStickers);
                // An inactive panel still decrements the counter; otherwise selectPackage and
                // onStoreLoaded would keep waiting.
                if (!isActive()) {
                    pendingLoads.decrementAndGet();
                    return;
                }
                getContext().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Decrementing first lets the selection calls below see zero when this is
                        // the only reload.
                        pendingLoads.decrementAndGet();
                        recentStickers = available;
                        displayItems = new ArrayList<Object>();
                        displayItems.addAll(recentStickers);
                        if (storeInfo != null) {
                            // Must run before buildPages, which reads each bean's install flag and
                            // local record to decide how many pages it gets.
                            markInstalled(storeInfo.getStoreBeans(), storeStickers);
                            displayItems.addAll(storeInfo.getStoreBeans());
                            // Store data has already arrived and no store load is outstanding, so
                            // a parked store request can be served in this pass.
                            if (loadingPending && !storeListening) {
                                loadingPending = false;
                            }
                        }
                        stickerPages = buildPages(sourceStickers, displayItems, 10);
                        tabAdapter.setCacheManager(cacheManager);
                        tabAdapter.setItems(displayItems);
                        tabAdapter.notifyDataSetChanged();
                        pageAdapter.setSources(stickerPages);
                        // Setting the adapter again rebinds every page, not just the changed ones.
                        viewPager.setAdapter(pageAdapter);
                        // While a store request still waits on store data, selection and dismissal
                        // are left to onStoreLoaded.
                        if (!loadingPending) {
                            if (displayItems == null || displayItems.size() == 0) {
                                selectRecentTab(false);
                            } else if ("sticker_recent_packagename".equals(selectedPackage)) {
                                selectRecentTab(false);
                            } else if (selectedPackage != null) {
                                selectPackage(selectedPackage);
                            } else {
                                selectItem(displayItems.get(0), false);
                            }
                            dismissLoading();
                        }
                    }
                });
            }
        });
    }

    /**
     * Keeps only records of type modeOne that are downloaded, in their original order, in a new
     * list; the input is not changed.
     */
    public final List<StickerEntity> filterAvailable(List<StickerEntity> storeStickers) {
        List<StickerEntity> recentStickers = new ArrayList<StickerEntity>();
        for (int i = 0, j = storeStickers.size(); i < j; i++) {
            StickerEntity sticker = storeStickers.get(i);
            //只保留指定类型且已经下载的资源
            if (sticker.getType() == AppConstants.modeOne && sticker.isDownloaded()) {
                recentStickers.add(sticker);
            }
        }
        return recentStickers;
    }

    public final void markInstalled(List<DbStoreBean> storeBeans, List<StickerEntity> storeStickers) {
        int i = 0;
        int j = storeStickers.size();
        StickerEntity sticker;
        //遍历storeStickers,以packageName作为key，存到map中
        Map<String, StickerEntity> map = new HashMap<String, StickerEntity>();
        for (; i < j; i++) {
            sticker = storeStickers.get(i);
            map.put(sticker.getPackageName(), sticker);
        }
        i = 0;
        j = storeBeans.size();
        DbStoreBean bean;
        for (; i < j; i++) {//更新单个sticker的状态
            bean = storeBeans.get(i);
            sticker = map.get(bean.getPackageName());
            // For example, a bean for package P with a matching record takes that record, its zip
            // path and its hasSticker value as the install flag; a bean with no record is marked
            // not installed.
            if (sticker != null) {
                bean.setLocalStickerBean(sticker);
                bean.setInstall(sticker.hasSticker());
                bean.setZipPath(sticker.getZipPath());
            } else {
                bean.setInstall(false);
            }
        }
    }

    /**
     * Only packages without resources are filled, from the first record with the same package
     * name; packages that already have resources keep them.
     */
    public final void assignStickerPackages(List<StickerPackage> sourceStickers, List<StickerEntity> storeStickers) {
        StickerEntity sticker;//数据库中的贴图记录
        StickerPackage sourceSticker;//资源包信息
        for (int i = 0, j = sourceStickers.size(); i < j; i++) {
            sourceSticker = sourceStickers.get(i);
            if (sourceSticker.getResources() == null) {
                String packageName = sourceSticker.getPackageName();
                for (int m = 0, n = storeStickers.size(); m < n; m++) {
                    sticker = storeStickers.get(m);
                    //找到同包名的记录→使用它缓存的资源
                    if (packageName.equals(sticker.getPackageName())) {
                        sourceSticker.setResources(sticker.getCachedSticker().getResources());
                        break;
                    }
                }
            }
        }
    }

    /**
     * The first pass keeps downloaded records whose local files are present or can be copied from
     * assets. The second pass removes the source packages not in that valid set.
     */
    public final void pruneUnavailable(List<StickerPackage> sourceStickers, List<StickerEntity> storeStickers) {
        //有效资源包名集合
        List<String> packageNames = new ArrayList<String>();
        int i = 0;
        int j = storeStickers.size();
        StickerEntity sticker;
        while (i < j) {
            sticker = storeStickers.get(i);
            if (sticker.isDownloaded()) {//已下载的资源包
                //确保本地文件是有效的
                if (sticker.getCachedSticker() == null) {
                    // modeTwo records without a cache are only marked not downloaded. They stay in
                    // the list but are not added to the valid names, so their source packages are
                    // removed.
                    if (sticker.getType() == AppConstants.modeTwo) {
                        sticker.setDownloaded(false);
                    } else {
                        //copy失败的，→ 删除该元素
                        if (TextUtils.isEmpty(AssetResourceManager.copyAssetResource(getContext(),
                                ResourceType.NORMAL_STICKER, sticker.getPackageName())) ||
                                sticker.getCachedSticker() == null) {
                            // Removing at i and stepping i and j back keeps the walk aligned: with
                            // [A, B, C] and B removed at 1, the next check is index 1, now C, with
                            // j = 2.
                            storeStickers.remove(i);
                            i--;
                            j--;
                        } else {
                            packageNames.add(sticker.getPackageName());
                        }
                    }
                } else {//已有缓存
                    packageNames.add(sticker.getPackageName());
                }
            }
            i++;
        }
        i = 0;
        j = sourceStickers.size();
        StickerPackage sourceSticker;
        while (i < j) {
            sourceSticker = sourceStickers.get(i);
            if (!packageNames.contains(sourceSticker.getPackageName())) {
                sourceStickers.remove(i);
                // The manager's list is trimmed by the same index, so both lists must be in the
                // same order for the right package to go.
                StickerFunctionManager.getInstance().removePackage(i);
                i--;
                j--;
            }
            i++;
        }
    }

    public final void applyStickerResources(String name, String packageName, Resources resources) {
        // Writes the resources to the manager's package with this name and package, then refreshes
        // sourceStickers from the manager.
        StickerPackage sticker = StickerFunctionManager.getInstance().findPackage(name, packageName);
        sticker.setResources(resources);
        sourceStickers = StickerFunctionManager.getInstance().getPackages();
    }

    public final void selectRecentTab(boolean smooth) {
        selectedTag = null;
        tabAdapter.setSelected(0);
        selectedPackage = "sticker_recent_packagename";
        final boolean finalSmooth = smooth;
        // The page change is posted so it runs after any pending adapter and layout work on the
        // pager.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(0, finalSmooth);
            }
        });
        if (!panelExpanded && shouldScroll) {
            switchButton.performClick();
        }
        shouldScroll = false;
    }

    public final void selectItem(Object item, boolean smooth) {
        selectedTag = item;
        // Any item that is neither a store bean nor a local record keeps the default page index.
        int pageIndex = 2;
        if (item instanceof DbStoreBean) {
            selectedPackage = ((DbStoreBean) item).getPackageName();
            pageIndex = ((DbStoreBean) item).getFirstPageIndex();
        } else if (item instanceof StickerEntity) {
            selectedPackage = ((StickerEntity) item).getPackageName();
            // For local records buildPages stores the first page index in progress and the page
            // count in state, so these getters return page positions.
            pageIndex = ((StickerEntity) item).getProgress();
        }
        tabAdapter.select(item);
        tabRecycler.scrollToPosition(tabAdapter.getSelectedPosition());
        final int page = pageIndex;
        final boolean finalSmooth = smooth;
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(page, finalSmooth);
            }
        });
        if (!panelExpanded && shouldScroll) {
            switchButton.performClick();
        }
        shouldScroll = false;
    }

    public final void updateIndicators(int tabIndex, int selectedIndex, int spanCount) {
        int pageNumber;
        if (tabIndex == 0) {
            // The recent group has 20 slots split into pages of spanCount, rounded up: 10 gives 2
            // pages and 7 gives 3.
            pageNumber = 20 / spanCount;
            if (20 % spanCount != 0) {
                pageNumber++;
            }
        } else {
            Object tag = displayItems.get(tabIndex - 1);
            if (tag instanceof DbStoreBean) {
                pageNumber = ((DbStoreBean) tag).getPageNumber();
            } else if (tag instanceof StickerEntity) {
                pageNumber = ((StickerEntity) tag).getState();
            } else {
                pageNumber = 1;
            }
        }
        // A single page needs no dots, so the row is cleared.
        if (pageNumber == 1) {
            indicatorLayout.removeAllViews();
            return;
        }
        // Dots are removed from the front or appended until the count matches. Each new dot is 9
        // dp square with a 7 dp right margin.
        while (indicatorLayout.getChildCount() != pageNumber) {
            if (indicatorLayout.getChildCount() > pageNumber) {
                indicatorLayout.removeViewAt(0);
            } else {
                View indicator = new View(getContext());
                indicator.setBackgroundResource(R.drawable.circle_indicator);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        DensityUtil.dpToPx(getContext(), 9), DensityUtil.dpToPx(getContext(), 9));
                layoutParams.rightMargin = DensityUtil.dpToPx(getContext(), 7);
                indicatorLayout.addView(indicator, layoutParams);
            }
        }
        // Every dot is repainted, and only the one at selectedIndex gets the selected drawable.
        for (int i = 0, j = indicatorLayout.getChildCount(); i < j; i++) {
            View indicator = indicatorLayout.getChildAt(i);
            if (i == selectedIndex) {
                indicator.setBackgroundResource(R.drawable.circle_indicator_selected);
            } else {
                indicator.setBackgroundResource(R.drawable.circle_indicator);
            }
        }
    }

    @Override
    public boolean onActivityResult(Intent data) {
        // Returns true only when the result names a package, which is then selected or parked by
        // requestPackage.
        String packageName = IntentExtras.getResPackageName(data);
        if (!TextUtils.isEmpty(packageName)) {
            requestPackage(packageName);
            return true;
        }
        return false;
    }

    public final void requestPackage(String packageName) {
        loadingPending = true;
        // Unlike selectPackage, this also waits while store data is still awaited. The package is
        // parked so whichever rebuild ends last can restore it.
        if (!(pendingLoads.get() == 0 && !storeListening)) {
            selectedPackage = packageName;
            shouldScroll = true;
            return;
        }
        if (displayItems == null || displayItems.size() == 0) {
            selectRecentTab(false);
            return;
        }
        for (int i = 0, j = displayItems.size(); i < j; i++) {
            Object tag = displayItems.get(i);
            String packageNameTemp = null;
            if (tag instanceof DbStoreBean) {
                packageNameTemp = ((DbStoreBean) tag).getPackageName();
            } else if (tag instanceof StickerEntity) {
                packageNameTemp = ((StickerEntity) tag).getPackageName();
            }
            if (packageName.equals(packageNameTemp)) {
                selectItem(tag, false);
                return;
            }
        }
        // An unmatched package falls back to the first item.
        selectItem(displayItems.get(0), false);
    }

    public final void selectPackage(String packageName) {
        // Waits only on reloads; the package is parked for the UI step of reloadStickers or for
        // onStoreLoaded.
        if (pendingLoads.get() != 0) {
            selectedPackage = packageName;
            shouldScroll = true;
            return;
        }
        if (displayItems == null || displayItems.size() == 0) {
            selectRecentTab(false);
            return;
        }
        for (int i = 0, j = displayItems.size(); i < j; i++) {
            Object tag = displayItems.get(i);
            String packageNameTemp = null;
            if (tag instanceof DbStoreBean) {
                packageNameTemp = ((DbStoreBean) tag).getPackageName();
            } else if (tag instanceof StickerEntity) {
                packageNameTemp = ((StickerEntity) tag).getPackageName();
            }
            // Store beans and local records are matched by package name; the first match in
            // displayItems wins.
            if (packageName.equals(packageNameTemp)) {
                selectItem(tag, false);
                return;
            }
        }
        selectItem(displayItems.get(0), false);
    }

    @Override
    public boolean goBack() {
        returnToParent();
        return true;
    }

    @Override
    public boolean handleBack() {
        return goBack();
    }

    @Override
    public boolean applyAdjustment() {
        // The preview's final bitmap becomes the new source, and the preview is reset to that
        // source before leaving; the global edit-mode flag is set afterwards.
        updateSrcBitmap(topView.getFinalBitmap());
        topView.setImageBitmap(bitmapSource.getValue());
        returnToParent();
        AppConstants.isEditMode = true;
        return true;
    }

    @Override
    public boolean supportsConfirm() {
        return true;
    }

    @Override
    /**
     * 创建底部布局
     */
    public View createBottomView() {
        // Inflating without a parent drops the root's XML layout params, so full-width,
        // wrap-content params are set explicitly.
        View bottomView = LayoutInflater.from(getContext()).inflate(R.layout.sticker_layout, null);
        bottomView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                .WRAP_CONTENT));
        return bottomView;
    }

    @Override
    /**
     * 创建底部分割条
     */
    public View createBottomBarView() {
        // This panel has no bar view.
        return null;
    }

    @Override
    /**
     * 创建顶部预览View
     */
    public StickerEditView createTopView() {
        StickerEditView stickerEditView = new StickerEditView(getContext());
        stickerEditView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                .MATCH_PARENT));
        return stickerEditView;
    }

    /**
     * 生成滑动翻页的依据 [ListStickerSource,LocalStickerSource]
     */
    public final List<StickerSource> buildPages(List<StickerPackage> sourceStickers, List<Object> displayItems,
                                                int spanCount) {
        int i;
        int m;
        int j;
        // The first ceil(20 / spanCount) pages serve the recent group under tab 0. Each display
        // item i then adds its pages under tab i + 1.
        List<StickerSource> sourcePages = new ArrayList<StickerSource>();
        int pageNumber = 20 / spanCount;

        if (20 % spanCount != 0) {
            pageNumber++;
        }
        for (i = 0; i < pageNumber; i++) {
            sourcePages.add(new ListStickerSource(sourceStickers, 0, i, i * spanCount, spanCount));
        }
        i = 0;
        j = displayItems.size();
        Object tag;
        while (i < j) {
            tag = displayItems.get(i);
            if (tag instanceof StickerEntity) {
                StickerEntity sticker = ((StickerEntity) tag);
                if (sticker.isDownloaded()) {
                    // Names are cut into pages of spanCount, with a short last page. For 23 names
                    // and span 10: 2 full pages, remainder 3, so 3 pages, the last holding 3.
                    int pageCount = sticker.getCachedSticker().getNames().length;
                    pageNumber = pageCount / spanCount;
                    int lastPageSpan = pageCount % spanCount;
                    if (lastPageSpan != 0) {
                        pageNumber++;
                    } else {
                        // An exact multiple, such as 20 names, gives 2 pages with a full last
                        // page. A record with no names gets zero pages, and its first-page index
                        // then equals the next item's.
                        lastPageSpan = spanCount;
                    }
                    // The page count and first page index are stored on the record, where
                    // updateIndicators and selectItem read them. With 2 recent pages, this
                    // record's pages start at index 2.
                    sticker.setState(pageNumber);
                    sticker.setProgress(sourcePages.size());
                    for (m = 0; m < pageNumber; m++) {
                        if (m == pageNumber - 1) {//最后一页
                            sourcePages.add(new LocalStickerSource(
                                    sticker, i + 1, m, m * spanCount, lastPageSpan));
                        } else {
                            sourcePages.add(new LocalStickerSource(
                                    sticker, i + 1, m, m * spanCount, spanCount));
                        }
                    }
                } else {//该资源未下载
                    // A record that is not downloaded takes one page.
                    sticker.setState(1);
                    sticker.setProgress(sourcePages.size());
                    sourcePages.add(new LocalStickerSource(sticker, i + 1, 0, 0, spanCount));
                }
            } else if (tag instanceof DbStoreBean) {
                DbStoreBean storeBean = (DbStoreBean) tag;
                StickerEntity sticker = storeBean.getLocalStickerBean();
                //已安装则按本地资源分页,否则只占一页
                if (storeBean.isInstall() && sticker != null) {
                    int pageCount = sticker.getCachedSticker().getNames().length;
                    pageNumber = pageCount / spanCount;
                    int lastPageSpan = pageCount % spanCount;
                    if (lastPageSpan != 0) {
                        pageNumber++;
                    } else {
                        lastPageSpan = spanCount;
                    }
                    storeBean.setPageNumber(pageNumber);
                    storeBean.setFirstPageIndex(sourcePages.size());
                    for (m = 0; m < pageNumber; m++) {
                        if (m == pageNumber - 1) {
                            sourcePages.add(new LocalStickerSource(
                                    sticker, i + 1, m, m * spanCount, lastPageSpan));
                        } else {
                            sourcePages.add(new LocalStickerSource(
                                    sticker, i + 1, m, m * spanCount, spanCount));
                        }
                    }
                } else {
                    storeBean.setPageNumber(1);
                    storeBean.setFirstPageIndex(sourcePages.size());
                    sourcePages.add(new StoreStickerSource(storeBean, i + 1, 0, 0, spanCount));
                }
            }
            i++;
        }
        return sourcePages;
    }
}
