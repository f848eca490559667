/*
 * Keeps the in-memory catalog of built-in AR stickers and writes it into the resource database.
 * When the class is first loaded, a static initializer fills shared static lists with one store
 * type and ten sticker beans, registers the stickers' package names with FilterManager, and maps
 * sticker package names to icon and background drawable ids. loadStickers queues a background task
 * that calls refreshStickers, which hands off to syncStickers. syncStickers deletes removed store
 * types and stickers, inserts the store types, copies each bean's bundle path from the matching
 * asset entry, inserts all beans and reports init finished. The static lists and the beans in them
 * are shared and changed in place, and the loading flag stops a second load from starting while
 * one is queued or running.
 */
package com.miritix.camera.android.database.arsticker;

import android.content.Context;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.database.AssetResourceManager;
import com.miritix.camera.android.database.ResourceDatabase;
import com.miritix.camera.android.database.ResourceInitManager;
import com.miritix.camera.android.database.StringPair;
import com.miritix.camera.android.database.filter.FilterManager;
import com.miritix.camera.android.database.type.StoreTypeBean;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.preference.PreferenceConfig;
import com.miritix.camera.android.util.FileUtils;
import com.miritix.camera.android.util.TaskRunner;
import com.sq.magic.camera.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ArStickerManager {

    /**
     * Holds the built-in sticker beans shared by every caller. syncStickers sets bundle paths on
     * these same objects before inserting them, so later readers of this list see those paths.
     */
    public static final List<ArStickerBean> arStickers = new ArrayList<>();
    /**
     * Holds stickers whose files and rows are deleted at the start of each sync. Nothing is added
     * to it here, so by default that step does nothing.
     */
    public static final List<ArStickerBean> removedStickers = new ArrayList<>();
    /**
     * Set to true when loadStickers queues a task and back to false by that task through
     * setLoading. It is a plain static field, read on the calling thread and written on both the
     * calling thread and the task's thread.
     */
    public static boolean loading = false;
    /**
     * Maps a package name to a drawable id for a sticker's icon. It covers more packages than the
     * ten built-in beans, and animal7 appears here but not in backgroundResIds.
     */
    public static final HashMap<String, Integer> iconResIds = new HashMap<>();
    /**
     * Maps a package name to a drawable id for a sticker's background. HashMap.get returns null
     * for a package with no entry, such as animal7.
     */
    public static final HashMap<String, Integer> backgroundResIds = new HashMap<>();
    /**
     * Store types written on every sync, before the asset check. removedStoreTypes holds those
     * deleted first, matched by server id and resource type. By default it is empty.
     */
    public static final List<StoreTypeBean> storeTypes = new ArrayList<>();
    public static final List<StoreTypeBean> removedStoreTypes = new ArrayList<>();

    static {
        // The value 7 here is the same value each sticker below passes as its last, store-type
        // argument, so all ten built-ins point at this one entry.
        storeTypes.add(new StoreTypeBean(ResourceType.AR_STICKER, 7, "HOT", null, 1));
        // Order indices run 1 to 10 in the order the beans are added. Each bean is built as
        // downloaded, free, not VIP, not new and unlocked.
        arStickers.add(new ArStickerBean("heart1",
                "com.miritix.camera.android.arsticker.heart1", ResourceType.AR_STICKER, 1, false,
                false, false, 7));
        arStickers.add(new ArStickerBean("heart2",
                "com.miritix.camera.android.arsticker.heart2", ResourceType.AR_STICKER, 2, false,
                false, false, 7));
        arStickers.add(new ArStickerBean("hairpin2",
                "com.miritix.camera.android.arsticker.hairpin2",
                ResourceType.AR_STICKER, 3, false, false, false, 7));
        arStickers.add(new ArStickerBean("animal1",
                "com.miritix.camera.android.arsticker.animal1",
                ResourceType.AR_STICKER, 4, false, false, false, 7));
        arStickers.add(new ArStickerBean("animal4",
                "com.miritix.camera.android.arsticker.animal4",
                ResourceType.AR_STICKER, 5, false, false, false, 7));
        arStickers.add(new ArStickerBean("cat1",
                "com.miritix.camera.android.arsticker.cat1",
                ResourceType.AR_STICKER, 6, false, false, false, 7));
        arStickers.add(new ArStickerBean("hat1",
                "com.miritix.camera.android.arsticker.hat1",
                ResourceType.AR_STICKER, 7, false, false, false, 7));
        arStickers.add(new ArStickerBean("cai1",
                "com.miritix.camera.android.arsticker.cai1",
                ResourceType.AR_STICKER, 8, false, false, false, 7));
        arStickers.add(new ArStickerBean("bao",
                "com.miritix.camera.android.arsticker.bao",
                ResourceType.AR_STICKER, 9, false, false, false, 7));
        arStickers.add(new ArStickerBean("glasses5",
                "com.miritix.camera.android.arsticker.glasses5",
                ResourceType.AR_STICKER, 10, false, false, false, 7));
        // Registers the package names of the same ten built-in beans in FilterManager's shared
        // collection. This runs once, when this class is first initialized.
        FilterManager.loadedPackageNames.add("com.miritix.camera.android.arsticker.heart1");
        FilterManager.loadedPackageNames.add("com.miritix.camera.android.arsticker.heart2");
        FilterManager.loadedPackageNames.add("com.miritix.camera.android.arsticker.hairpin2");
        FilterManager.loadedPackageNames.add("com.miritix.camera.android.arsticker.animal1");
        FilterManager.loadedPackageNames.add("com.miritix.camera.android.arsticker.animal4");
        FilterManager.loadedPackageNames.add("com.miritix.camera.android.arsticker.cat1");
        FilterManager.loadedPackageNames.add("com.miritix.camera.android.arsticker.hat1");
        FilterManager.loadedPackageNames.add("com.miritix.camera.android.arsticker.cai1");
        FilterManager.loadedPackageNames.add("com.miritix.camera.android.arsticker.bao");
        FilterManager.loadedPackageNames.add("com.miritix.camera.android.arsticker.glasses5");
        // The gostore key uses one drawable for both its icon and its background entry.
        iconResIds.put("com.miritix.camera.android.arsticker.gostore", R.mipmap.arsticker_go_store_icon);
        backgroundResIds.put("com.miritix.camera.android.arsticker.gostore",
                R.mipmap.arsticker_go_store_icon);
        // 爱心
        iconResIds.put("com.miritix.camera.android.arsticker.heart1", R.mipmap.heart_1_icon);
        backgroundResIds.put("com.miritix.camera.android.arsticker.heart1",
                R.mipmap.background_heart1);
        iconResIds.put("com.miritix.camera.android.arsticker.heart2", R.mipmap.heart_7_icon);
        backgroundResIds.put("com.miritix.camera.android.arsticker.heart2",
                R.mipmap.background_heart2);
        iconResIds.put("com.miritix.camera.android.arsticker.heart3", R.mipmap.heart_2_icon);
        backgroundResIds.put("com.miritix.camera.android.arsticker.heart3",
                R.mipmap.background_heart3);
        iconResIds.put("com.miritix.camera.android.arsticker.heart4", R.mipmap.heart_4_icon);
        backgroundResIds.put("com.miritix.camera.android.arsticker.heart4",
                R.mipmap.background_heart4);
        iconResIds.put("com.miritix.camera.android.arsticker.heart5", R.mipmap.heart_9_icon);
        backgroundResIds.put("com.miritix.camera.android.arsticker.heart5",
                R.mipmap.background_heart5);
        iconResIds.put("com.miritix.camera.android.arsticker.heart6", R.mipmap.heart_3_icon);
        backgroundResIds.put("com.miritix.camera.android.arsticker.heart6",
                R.mipmap.background_heart6);
        iconResIds.put("com.miritix.camera.android.arsticker.heart7", R.mipmap.heart_8_icon);
        backgroundResIds.put("com.miritix.camera.android.arsticker.heart7",
                R.mipmap.background_heart7);
        iconResIds.put("com.miritix.camera.android.arsticker.heart8", R.mipmap.heart_6_icon);
        backgroundResIds.put("com.miritix.camera.android.arsticker.heart8",
                R.mipmap.background_heart8);
        iconResIds.put("com.miritix.camera.android.arsticker.heart9", R.mipmap.heart_5_icon);
        backgroundResIds.put("com.miritix.camera.android.arsticker.heart9",
                R.mipmap.background_heart9);
        iconResIds.put("com.miritix.camera.android.arsticker.heart10", R.mipmap.heart_10_icon);
        backgroundResIds.put("com.miritix.camera.android.arsticker.heart10",
                R.mipmap.background_heart10);

        // 发饰
        iconResIds.put("com.miritix.camera.android.arsticker.hairpin1", R.mipmap.hairpin_5_icon);
        backgroundResIds.put("com.miritix.camera.android.arsticker.hairpin1",
                R.mipmap.background_hairpin1);
        iconResIds.put("com.miritix.camera.android.arsticker.hairpin2", R.mipmap.hairpin_4_icon);
        backgroundResIds.put("com.miritix.camera.android.arsticker.hairpin2",
                R.mipmap.background_hairpin2);
        iconResIds.put("com.miritix.camera.android.arsticker.hairpin3", R.mipmap.hairpin_1_icon);
        backgroundResIds.put("com.miritix.camera.android.arsticker.hairpin3",
                R.mipmap.background_hairpin3);
        iconResIds.put("com.miritix.camera.android.arsticker.hairpin4", R.mipmap.hairpin_2_icon);
        backgroundResIds.put("com.miritix.camera.android.arsticker.hairpin4",
                R.mipmap.background_hairpin4);
        iconResIds.put("com.miritix.camera.android.arsticker.hairpin5", R.mipmap.hairpin_3_icon);
        backgroundResIds.put("com.miritix.camera.android.arsticker.hairpin5",
                R.mipmap.background_hairpin5);

        // 动物，装饰
        iconResIds.put("com.miritix.camera.android.arsticker.animal1", R.mipmap.dog_icon);
        backgroundResIds.put("com.miritix.camera.android.arsticker.animal1",
                R.mipmap.background_animal1);
        iconResIds.put("com.miritix.camera.android.arsticker.animal2", R.mipmap.hu_li_icon);
        backgroundResIds.put("com.miritix.camera.android.arsticker.animal2",
                R.mipmap.background_animal2);
        iconResIds.put("com.miritix.camera.android.arsticker.animal3", R.mipmap.lu_han_icon);
        backgroundResIds.put("com.miritix.camera.android.arsticker.animal3",
                R.mipmap.background_animal3);
        iconResIds.put("com.miritix.camera.android.arsticker.animal4", R.mipmap.peng_ke_cat_icon);
        backgroundResIds.put("com.miritix.camera.android.arsticker.animal4",
                R.mipmap.background_animal4);
        iconResIds.put("com.miritix.camera.android.arsticker.animal5", R.mipmap.tu_zi_icon);
        backgroundResIds.put("com.miritix.camera.android.arsticker.animal5",
                R.mipmap.background_animal5);
        iconResIds.put("com.miritix.camera.android.arsticker.animal6", R.mipmap.whilte_cat_icon);
        backgroundResIds.put("com.miritix.camera.android.arsticker.animal6",
                R.mipmap.background_animal6);
        // Only the icon map gets an entry for animal7, so a background lookup for it finds
        // nothing.
        iconResIds.put("com.miritix.camera.android.arsticker.animal7", R.mipmap.whilte_cat_icon);

        // 猫
        iconResIds.put("com.miritix.camera.android.arsticker.cat1", R.mipmap.cat_4_icon);
        backgroundResIds.put("com.miritix.camera.android.arsticker.cat1",
                R.mipmap.background_cat1);
        iconResIds.put("com.miritix.camera.android.arsticker.cat2", R.mipmap.cat_11_icon);
        backgroundResIds.put("com.miritix.camera.android.arsticker.cat2",
                R.mipmap.background_cat2);
        iconResIds.put("com.miritix.camera.android.arsticker.cat3", R.mipmap.cat_1_icon);
        backgroundResIds.put("com.miritix.camera.android.arsticker.cat3",
                R.mipmap.background_cat3);
        iconResIds.put("com.miritix.camera.android.arsticker.cat4", R.mipmap.cat_3_icon);
        backgroundResIds.put("com.miritix.camera.android.arsticker.cat4",
                R.mipmap.background_cat4);
        iconResIds.put("com.miritix.camera.android.arsticker.cat5", R.mipmap.cat_6_icon);
        backgroundResIds.put("com.miritix.camera.android.arsticker.cat5",
                R.mipmap.background_cat5);
        iconResIds.put("com.miritix.camera.android.arsticker.cat6", R.mipmap.cat_12_icon);
        backgroundResIds.put("com.miritix.camera.android.arsticker.cat6",
                R.mipmap.background_cat6);
        iconResIds.put("com.miritix.camera.android.arsticker.cat7", R.mipmap.cat_10_icon);
        backgroundResIds.put("com.miritix.camera.android.arsticker.cat7",
                R.mipmap.background_cat7);
        iconResIds.put("com.miritix.camera.android.arsticker.cat8", R.mipmap.cat_5_icon);
        backgroundResIds.put("com.miritix.camera.android.arsticker.cat8",
                R.mipmap.background_cat8);
        iconResIds.put("com.miritix.camera.android.arsticker.cat9", R.mipmap.cat_8_icon);
        backgroundResIds.put("com.miritix.camera.android.arsticker.cat9",
                R.mipmap.background_cat9);
        iconResIds.put("com.miritix.camera.android.arsticker.cat10", R.mipmap.cat_9_icon);
        backgroundResIds.put("com.miritix.camera.android.arsticker.cat10",
                R.mipmap.background_cat10);
        iconResIds.put("com.miritix.camera.android.arsticker.cat11", R.mipmap.cat_2_icon);
        backgroundResIds.put("com.miritix.camera.android.arsticker.cat11",
                R.mipmap.background_cat11);
        iconResIds.put("com.miritix.camera.android.arsticker.cat12", R.mipmap.cat_7_icon);
        backgroundResIds.put("com.miritix.camera.android.arsticker.cat12",
                R.mipmap.background_cat12);

        // 帽子
        iconResIds.put("com.miritix.camera.android.arsticker.hat1", R.mipmap.haidao_icon);
        backgroundResIds.put("com.miritix.camera.android.arsticker.hat1",
                R.mipmap.background_hat1);
        iconResIds.put("com.miritix.camera.android.arsticker.hat2", R.mipmap.jincha_icon);
        backgroundResIds.put("com.miritix.camera.android.arsticker.hat2",
                R.mipmap.background_hat2);
        iconResIds.put("com.miritix.camera.android.arsticker.hat3", R.mipmap.qinwa_icon);
        backgroundResIds.put("com.miritix.camera.android.arsticker.hat3",
                R.mipmap.background_hat3);
        iconResIds.put("com.miritix.camera.android.arsticker.hat4", R.mipmap.wuhui_icon);
        backgroundResIds.put("com.miritix.camera.android.arsticker.hat4",
                R.mipmap.background_hat4);
        iconResIds.put("com.miritix.camera.android.arsticker.hat5", R.mipmap.mofa_icon);
        backgroundResIds.put("com.miritix.camera.android.arsticker.hat5",
                R.mipmap.background_hat5);
        iconResIds.put("com.miritix.camera.android.arsticker.hat6", R.mipmap.xiaohongmao_icon);
        backgroundResIds.put("com.miritix.camera.android.arsticker.hat6",
                R.mipmap.background_hat6);

        // 财源广进
        iconResIds.put("com.miritix.camera.android.arsticker.cai1", R.mipmap.cai_2_icon);
        backgroundResIds.put("com.miritix.camera.android.arsticker.cai1",
                R.mipmap.background_cai1);
        iconResIds.put("com.miritix.camera.android.arsticker.cai2", R.mipmap.cai_5_icon);
        backgroundResIds.put("com.miritix.camera.android.arsticker.cai2",
                R.mipmap.background_cai2);
        iconResIds.put("com.miritix.camera.android.arsticker.cai3", R.mipmap.cai_3_icon);
        backgroundResIds.put("com.miritix.camera.android.arsticker.cai3",
                R.mipmap.background_cai3);
        iconResIds.put("com.miritix.camera.android.arsticker.cai4", R.mipmap.cai_4_icon);
        backgroundResIds.put("com.miritix.camera.android.arsticker.cai4",
                R.mipmap.background_cai4);
        iconResIds.put("com.miritix.camera.android.arsticker.cai5", R.mipmap.cai_1_icon);
        backgroundResIds.put("com.miritix.camera.android.arsticker.cai5",
                R.mipmap.background_cai5);
        iconResIds.put("com.miritix.camera.android.arsticker.cai6", R.mipmap.cai_6_icon);
        backgroundResIds.put("com.miritix.camera.android.arsticker.cai6",
                R.mipmap.background_cai6);
        iconResIds.put("com.miritix.camera.android.arsticker.cai7", R.mipmap.cai_7_icon);
        backgroundResIds.put("com.miritix.camera.android.arsticker.cai7",
                R.mipmap.background_cai7);

        // 包
        iconResIds.put("com.miritix.camera.android.arsticker.bao", R.mipmap.bao_1_icon);
        backgroundResIds.put("com.miritix.camera.android.arsticker.bao", R.mipmap.background_bao);

        // 眼镜
        iconResIds.put("com.miritix.camera.android.arsticker.glasses1", R.mipmap.glassles_9_icon);
        backgroundResIds.put("com.miritix.camera.android.arsticker.glasses1",
                R.mipmap.background_glasses2);
        iconResIds.put("com.miritix.camera.android.arsticker.glasses2", R.mipmap.glassles_8_icon);
        backgroundResIds.put("com.miritix.camera.android.arsticker.glasses2",
                R.mipmap.background_glasses3);
        iconResIds.put("com.miritix.camera.android.arsticker.glasses3", R.mipmap.glassles_1_icon);
        backgroundResIds.put("com.miritix.camera.android.arsticker.glasses3",
                R.mipmap.background_glasses4);
        iconResIds.put("com.miritix.camera.android.arsticker.glasses4", R.mipmap.glassles_2_icon);
        backgroundResIds.put("com.miritix.camera.android.arsticker.glasses4",
                R.mipmap.background_glasses5);
        iconResIds.put("com.miritix.camera.android.arsticker.glasses5", R.mipmap.glassles_3_icon);
        backgroundResIds.put("com.miritix.camera.android.arsticker.glasses5",
                R.mipmap.background_glasses6);
        iconResIds.put("com.miritix.camera.android.arsticker.glasses6", R.mipmap.glassles_5_icon);
        backgroundResIds.put("com.miritix.camera.android.arsticker.glasses6",
                R.mipmap.background_glasses7);
        iconResIds.put("com.miritix.camera.android.arsticker.glasses7", R.mipmap.glassles_7_icon);
        backgroundResIds.put("com.miritix.camera.android.arsticker.glasses7",
                R.mipmap.background_glasses8);
        iconResIds.put("com.miritix.camera.android.arsticker.glasses8", R.mipmap.glassles_4_icon);
        backgroundResIds.put("com.miritix.camera.android.arsticker.glasses8",
                R.mipmap.background_glasses9);
        iconResIds.put("com.miritix.camera.android.arsticker.glasses9", R.mipmap.glassles_10_icon);
        backgroundResIds.put("com.miritix.camera.android.arsticker.glasses9",
                R.mipmap.background_glasses10);
        iconResIds.put("com.miritix.camera.android.arsticker.glasses10", R.mipmap.glassles_6_icon);
        backgroundResIds.put("com.miritix.camera.android.arsticker.glasses10",
                R.mipmap.background_glasses11);
    }

    /**
     * Returns the live static list, not a copy, as a raw List. Anything a caller adds or removes
     * changes what the next sync writes.
     */
    public static List getStoreTypes() {
        return storeTypes;
    }

    public static List getRemovedStoreTypes() {
        return removedStoreTypes;
    }

    public static List getStickers() {
        return arStickers;
    }

    /**
     * Returns the live list, so stickers a caller adds here have their bundle files and rows
     * deleted on the next sync.
     */
    public static List getRemovedStickers() {
        return removedStickers;
    }

    /**
     * 初始化ArSticker配置.
     */
    public static void loadStickers() {
        // Starts a load only when none is in flight and isInitFinished reports false for AR
        // stickers. Otherwise it returns at once without waiting. The flag is cleared only by
        // setLoading after refreshStickers returns.
        if (!loading && !ResourceInitManager.getInstance()
                .isInitFinished(ResourceType.AR_STICKER)) {
            // Set before the task is queued, so a call made before the task runs sees true and
            // returns at once.
            loading = true;
            TaskRunner.execute(
                    new Runnable() {
                        @Override
                        public void run() {
                            // Runs on TaskRunner's thread and passes the four shared static lists
                            // themselves, not copies.
                            refreshStickers(CameraApp.getApplication(), ResourceType.AR_STICKER,
                                    getStoreTypes(), getRemovedStoreTypes(),
                                    getStickers(), getRemovedStickers());
                            // Runs after refreshStickers returns, including when syncStickers
                            // stopped early because no asset entries were found.
                            PreferenceConfig.setArStickerInitSuccess(true);
                            setLoading(false);
                        }
                    });
        }
    }

    /**
     * Returns the value it was given, not the earlier flag.
     */
    public static boolean setLoading(boolean loading) {
        ArStickerManager.loading = loading;
        return loading;
    }

    /**
     * Takes raw lists and forwards them unchanged to syncStickers's typed parameters. The elements
     * must be StoreTypeBean and ArStickerBean, or a ClassCastException is thrown when syncStickers
     * reads them.
     */
    public static void refreshStickers(Context context, ResourceType resourceType,
            List mStoreTypes,  List mRmovedStoreTypes,
            List allPicLibRes,  List removedPicLibRes) {
        syncStickers(context, resourceType, mStoreTypes, mRmovedStoreTypes, allPicLibRes,
                removedPicLibRes);
    }

    /**
     * Works in a fixed order: deletes, then the store type insert, then the asset match, then the
     * sticker insert and the init report. Only the last two steps depend on asset entries being
     * found.
     */
    public static void syncStickers(Context context, ResourceType resourceType,
            List<StoreTypeBean> mStoreTypes, List<StoreTypeBean> mRemovedStoreTypes,
            List<ArStickerBean> allResources, List<ArStickerBean> removedResources) {
        // The deletes run before any insert, so a store type in both the removed and the full list
        // still ends up in the table. A sticker in both lists ends up there too when the insert
        // step is reached.
        deleteStoreTypes(mRemovedStoreTypes);
        deleteStickers(removedResources);
        // Store types are inserted before the asset check, so they are written even when the early
        // return below skips the stickers.
        ResourceDatabase.getInstance(CameraApp.getApplication())
                .storeTypeDao().insertList(mStoreTypes);
        // The given context is used only to list the assets. The database calls use
        // CameraApp.getApplication().
        List<StringPair> pairs =
                AssetResourceManager.listAssetResources(context, resourceType);
        // On a null or empty listing, no sticker is inserted and notifyInitFinished is not called
        // for this type. Whether a later loadStickers tries again depends on what isInitFinished
        // then reports.
        if (pairs == null || pairs.size() <= 0) {
            return;
        }
        // Compares every bean against every pair. If two pairs share a package name, the later
        // path wins. A bean with no match keeps its current bundle path, which for the built-ins
        // is null, so isDownloadComplete stays false for it. Example: a pair whose first value is
        // the cat1 package name sets the cat1 bean's bundle path to that pair's second value.
        for (int i = 0; i < allResources.size(); i++) {
            ArStickerBean bean = allResources.get(i);
            for (StringPair pair : pairs) {
                // The bean's package name must be non-null, since its equals method is called.
                if (bean.getPackageName().equals(pair.getFirst())) {
                    bean.setBundlePath(pair.getSecond());
                }
            }
        }
        // Inserts the whole list, beans with and without a matched path alike.
        ResourceDatabase.getInstance(CameraApp.getApplication()).arStickerDao()
                .insertAll(allResources);
        // Reached only after both inserts return. loadStickers checks isInitFinished for this type
        // before queuing a new task.
        ResourceInitManager.getInstance().notifyInitFinished(resourceType, true);
    }

    /**
     * For each bean, removes its bundle file and then its row by package name. The bean's own
     * bundle path decides which file is removed, so a bean without a path removes no bundle file
     * of its own. An empty list does nothing.
     */
    public static void deleteStickers(List<ArStickerBean> stickers) {
        for (int i = 0; i < stickers.size(); i++) {
            final ArStickerBean bean = stickers.get(i);
            FileUtils.deleteFile(bean.getBundlePath());
            ResourceDatabase.getInstance(CameraApp.getApplication()).arStickerDao()
                    .deleteByPackageName(bean.getPackageName());
        }
    }

    /**
     * Deletes store type rows matching each bean's server id and resource type. An empty list does
     * nothing.
     */
    public static void deleteStoreTypes(final List<StoreTypeBean> removedTypes) {
        for (int i = 0; i < removedTypes.size(); i++) {
            final StoreTypeBean bean = removedTypes.get(i);
            ResourceDatabase.getInstance(CameraApp.getApplication())
                    .storeTypeDao()
                    .deleteByServerIdAndResType(bean.getId(), bean.getResType());
        }
    }

}
