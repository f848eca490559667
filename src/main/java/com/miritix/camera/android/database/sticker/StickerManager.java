/*
 * Keeps four built-in sticker catalogues (normal, chest, male abs, female abs) in memory and
 * copies them into the Room sticker table on a background task. Each catalogue has its own cache
 * list and loading flag. Each load method checks its flag and ResourceInitManager, then queues a
 * runnable that calls saveStickers. syncStickers first deletes the cached entries' files and rows,
 * then fills in each entity's zip path from the asset listing for that type, inserts the whole
 * list and reports the type as initialised. The flags and lists are plain static state shared by
 * all callers.
 */
package com.miritix.camera.android.database.sticker;

import android.content.Context;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.database.AssetResourceManager;
import com.miritix.camera.android.database.ResourceDatabase;
import com.miritix.camera.android.database.ResourceInitManager;
import com.miritix.camera.android.database.StringPair;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.preference.PreferenceConfig;
import com.miritix.camera.android.util.FileUtils;
import com.miritix.camera.android.util.TaskRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理sticker数据
 */
public class StickerManager {
    /**
     * Built-in normal stickers filled by the static block. syncStickers changes these same entity
     * objects by setting their zip paths, so later readers of this list see those paths too.
     */
    public static final List<StickerEntity> normalStickers = new ArrayList<>();
    /**
     * Entries whose zip files and database rows clearStickers removes at the start of each normal
     * sync.
     */
    public static final List<StickerEntity> normalStickerCache = new ArrayList<>();
    /**
     * True from the moment a normal load is queued until its runnable finishes; while true,
     * loadNormalStickers queues nothing.
     */
    public static boolean normalLoading = false;

    public static final List<StickerEntity> chestStickers = new ArrayList<>();
    public static final List<StickerEntity> chestStickerCache = new ArrayList<>();
    public static boolean chestLoading = false;

    public static final List<StickerEntity> maleAbsStickers = new ArrayList<>();
    public static final List<StickerEntity> maleAbsStickerCache = new ArrayList<>();
    public static boolean maleAbsLoading = false;

    public static final List<StickerEntity> femaleAbsStickers = new ArrayList<>();
    public static final List<StickerEntity> femaleAbsStickerCache = new ArrayList<>();
    public static boolean femaleAbsLoading = false;

    static {
        // Each entity gets a display name, the package name that syncStickers compares with the
        // first value of each asset pair, its resource type and a fixed number; the three trailing
        // booleans are false for every built-in sticker here.
        normalStickers.add(
                new StickerEntity("Face Deco",
                        "com.miritix.camera.android.sticker.facedeco",
                        ResourceType.NORMAL_STICKER, 1, false, false,false));
        normalStickers.add(
                new StickerEntity("Girl Crush",
                        "com.miritix.camera.android.sticker.girlcrush",
                        ResourceType.NORMAL_STICKER, 2, false, false,false));
        normalStickers.add(
                new StickerEntity("Tattoo-1",
                        "com.miritix.camera.android.sticker.tattoo1",
                        ResourceType.NORMAL_STICKER, 3, false, false,false));

            // The chest, male abs and female abs lists each hold a single entity.
            chestStickers.add(new StickerEntity("Chest",
                    "com.miritix.camera.android.sticker.chest",
                    ResourceType.CHEST_STICKER, 10, false, false,false));

        maleAbsStickers.add(new StickerEntity("MaleAbs",
                "com.miritix.camera.android.sticker.maleabs",
                ResourceType.MALE_ABS_STICKER, 11, false, false,false));

        femaleAbsStickers.add(new StickerEntity("FemaleAbs",
                "com.miritix.camera.android.sticker.femaleabs",
                ResourceType.FEMALE_ABS_STICKER, 12, false, false,false));
    }


    /**
     * These getters return the live static lists, not copies, so a caller that modifies one
     * changes what the next sync inserts.
     */
    public static List getNormalStickers() {
        return normalStickers;
    }

    public static List getNormalStickerCache() {
        return normalStickerCache;
    }

    public static List getFemaleAbsStickers() {
        return femaleAbsStickers;
    }

    public static List getFemaleAbsStickerCache() {
        return femaleAbsStickerCache;
    }

    public static List getChestStickers() {
        return chestStickers;
    }

    public static List getChestStickerCache() {
        return chestStickerCache;
    }

    public static List getMaleAbsStickers() {
        return maleAbsStickers;
    }

    public static List getMaleAbsStickerCache() {
        return maleAbsStickerCache;
    }

    /**
     * Queues a save only when no normal-sticker load is pending and isInitFinished returns false for
     * this type. The flag is set before the task is queued, so a call made before the task runs is
     * skipped.
     */
    public static void loadNormalStickers() {
        if (!normalLoading && !ResourceInitManager.getInstance().isInitFinished(ResourceType.NORMAL_STICKER)) {
            normalLoading = true;
            TaskRunner.execute(new Runnable() {
                @Override
                public void run() {
                    // Runs on the TaskRunner thread and passes the application context to the
                    // sync.
                    saveStickers(CameraApp.getApplication(), ResourceType.NORMAL_STICKER,
                            getNormalStickers(), getNormalStickerCache());
                    // The preference and the flag reset run after saveStickers returns even when
                    // syncStickers found no asset pairs and inserted nothing, so this preference
                    // alone does not show that rows were written.
                    PreferenceConfig.setStickerInitSuccess(true);
                    setNormalLoading(false);
                }
            });
        }
    }

    /**
     * Same guard-then-queue pattern as loadNormalStickers, keyed on CHEST_STICKER and recording
     * chest success in PreferenceConfig.
     */
    public static void loadChestStickers() {
        if (!chestLoading && !ResourceInitManager.getInstance().isInitFinished(ResourceType.CHEST_STICKER)) {
            chestLoading = true;
            TaskRunner.execute(new Runnable() {
                @Override
                public void run() {
                    saveStickers(CameraApp.getApplication(), ResourceType.CHEST_STICKER,
                            getChestStickers(), getChestStickerCache());
                    PreferenceConfig.setChestStickerInitSuccess(true);
                    setChestLoading(false);
                }
            });
        }
    }

    /**
     * Same pattern for MALE_ABS_STICKER, with its own flag, lists and preference.
     */
    public static void loadMaleAbsStickers() {
        if (!maleAbsLoading && !ResourceInitManager.getInstance().isInitFinished(ResourceType.MALE_ABS_STICKER)) {
            maleAbsLoading = true;
            TaskRunner.execute(new Runnable() {
                @Override
                public void run() {
                    saveStickers(CameraApp.getApplication(), ResourceType.MALE_ABS_STICKER,
                            getMaleAbsStickers(), getMaleAbsStickerCache());
                    PreferenceConfig.setMaleAbsStickerInitSuccess(true);
                    setMaleAbsLoading(false);
                }
            });
        }
    }

    /**
     * Same pattern for FEMALE_ABS_STICKER, with its own flag, lists and preference.
     */
    public static void loadFemaleAbsStickers() {
        if (!femaleAbsLoading && !ResourceInitManager.getInstance().isInitFinished(ResourceType.FEMALE_ABS_STICKER)) {
            femaleAbsLoading = true;
            TaskRunner.execute(new Runnable() {
                @Override
                public void run() {
                    saveStickers(CameraApp.getApplication(), ResourceType.FEMALE_ABS_STICKER,
                            getFemaleAbsStickers(), getFemaleAbsStickerCache());
                    PreferenceConfig.setFemaleAbsStickerInitSuccess(true);
                    setFemaleAbsLoading(false);
                }
            });
        }
    }


    /**
     * Each setter returns the value it just stored; the load runnables call these to clear their
     * flag after saving.
     */
    public static boolean setFemaleAbsLoading(boolean b) {
        femaleAbsLoading = b;
        return femaleAbsLoading;
    }

    public static boolean setNormalLoading(boolean b) {
        normalLoading = b;
        return normalLoading;
    }

    public static boolean setChestLoading(boolean b) {
        chestLoading = b;
        return chestLoading;
    }

    public static boolean setMaleAbsLoading(boolean b) {
        maleAbsLoading = b;
        return maleAbsLoading;
    }

    /**
     * Passes its arguments straight to syncStickers; the raw List types are not checked here.
     */
    public static void saveStickers(Context context, ResourceType stickerType,
                                    List stickerList, List stickerCacheList) {
        syncStickers(context, stickerType, stickerList, stickerCacheList);
    }

    /**
     * 清除缓存列表中的旧数据，把assets中找到的zip路径写入sticker后保存到数据库
     */
    public static void syncStickers(Context context, ResourceType stickerType,
                                    List<StickerEntity> stickerList, List<StickerEntity> stickerCacheList) {
        // The cache cleanup runs before the asset check, so it happens even when the listing below
        // is null or empty.
        clearStickers(stickerCacheList);
        List<StringPair> stickerPairs = AssetResourceManager.listAssetResources(context, stickerType);
        // With no pairs, nothing is inserted and notifyInitFinished is not called, so this type is
        // not reported as finished here.
        if (stickerPairs != null && stickerPairs.size() > 0) {
            for (int i = 0; i < stickerList.size(); i++) {
                StickerEntity entity = stickerList.get(i);
                // The inner loop does not break, so when two pairs share a package name the later
                // pair's path wins. For example, pairs (tattoo1 package, "a.zip") then (same
                // package, "b.zip") leave the entity with "b.zip". An entity with no matching pair
                // keeps whatever zip path it already had.
                for (StringPair pair : stickerPairs) {
                    if (entity.getPackageName().equals(pair.getFirst())) {
                        entity.setZipPath(pair.getSecond());
                    }
                }
            }
            // The full list is inserted, including entities whose package matched no asset pair.
            ResourceDatabase.getInstance(CameraApp.getApplication()).stickerDao().insertAll(stickerList);
            ResourceInitManager.getInstance().notifyInitFinished(stickerType, true);
        }
    }

    /**
     * For each entry this deletes its zip file, then its sticker rows by package name; an empty
     * list does nothing.
     */
    public static void clearStickers(List<StickerEntity> stickerList) {
        for (int i = 0; i < stickerList.size(); i++) {
            StickerEntity entity = stickerList.get(i);
            FileUtils.deleteFile(entity.getZipPath());

            ResourceDatabase.getInstance(CameraApp.getApplication()).stickerDao().deleteByPackageName(
                    entity.getPackageName());

        }
    }

}
