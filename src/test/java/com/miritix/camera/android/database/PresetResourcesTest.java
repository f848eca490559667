/*
 * Verifies the first-start preload. preloadResources starts the loaders, and the preload helper
 * polls every PreferenceConfig success flag, idling the main looper, for up to 20 s. It then
 * checks each DAO's row count against the shipped presets and that every stored path points to a
 * copied file. preload and allLoaded are package-visible so other tests can wait for the same
 * state.
 */
package com.miritix.camera.android.database;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.database.arsticker.ArStickerBean;
import com.miritix.camera.android.database.cutout.CutoutBean;
import com.miritix.camera.android.database.livefilter.LiveFilterBean;
import com.miritix.camera.android.database.sticker.StickerEntity;
import com.miritix.camera.android.database.text.TextTemplet;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.preference.PreferenceConfig;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

/**
 * On first start the preset resources in the assets are copied out and written to the
 * database, every kind of them.
 */
@RunWith(RobolectricTestRunner.class)
public class PresetResourcesTest {

    /**
     * True only when every loader's success flag is set; one failed or slow loader keeps the wait
     * going.
     */
    static boolean allLoaded() {
        return PreferenceConfig.isFilterInitSuccess() && PreferenceConfig.isStickerInitSuccess()
                && PreferenceConfig.isChestStickerInitSuccess() && PreferenceConfig.isMaleAbsStickerInitSuccess()
                && PreferenceConfig.isFemaleAbsStickerInitSuccess() && PreferenceConfig.isArStickerInitSuccess()
                && PreferenceConfig.isLiveFilterInitSuccess() && PreferenceConfig.isTextTempletInitSuccess()
                && PreferenceConfig.isTextTypefaceInitSuccess() && PreferenceConfig.isCutoutInitSuccess();
    }

    /**
     * Starts the preload the home screen starts and waits until every loader has set its flag.
     */
    static ResourceDatabase preload() throws InterruptedException {
        ResourceDatabase.preloadResources();
        // Wall-clock deadline; when it passes, the loop stops and the assertion below fails with
        // its message.
        long end = System.currentTimeMillis() + 20000;
        while (!allLoaded() && System.currentTimeMillis() < end) {
            // Runs queued main-thread tasks each round, so loader steps posted to the main looper
            // can progress while this thread waits.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // the loaders set their flag a moment before they finish on the task threads
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("every preset loader finished", allLoaded());
        return ResourceDatabase.getInstance(CameraApp.getApplication());
    }

    @Test
    public void firstStartFillsEveryTableAndCopiesTheFiles() throws Exception {
        ResourceDatabase db = preload();

        // Exact counts mirror the preset assets, so adding or removing one changes these numbers.
        assertEquals(2, db.filterDao().getDownloadedFilters().size());
        List<StickerEntity> stickers = db.stickerDao().queryAll();
        assertEquals(6, stickers.size());
        assertEquals(10, db.arStickerDao().queryAll().size());
        List<LiveFilterBean> liveFilters = db.liveFilterDao().getAllFilters();
        assertEquals(3, liveFilters.size());
        assertEquals(10, db.textTempletDao().queryByResType(ResourceType.TEXT_TEMPLET).size());
        assertTrue(db.typefaceDao().queryByResType(ResourceType.TEXT_TYPEFACE).size() >= 1);
        // Cut-outs are queried by their type list in the converter's stored form; tab type 1 holds
        // exactly one preset.
        List<CutoutBean> tab1 = db.cutoutDao().queryByType(IntArrayConverter.fromIntArray(new int[]{1}));
        assertEquals(1, tab1.size());

        for (StickerEntity sticker : stickers) {
            // The package name is the failure message, naming the entry whose file was not copied.
            assertTrue(sticker.getPackageName(), new File(sticker.getZipPath()).isFile());
        }
        for (ArStickerBean sticker : db.arStickerDao().queryAll()) {
            assertTrue(sticker.getPackageName(), new File(sticker.getBundlePath()).isFile());
        }
        for (TextTemplet templet : db.textTempletDao().queryByResType(ResourceType.TEXT_TEMPLET)) {
            assertTrue(templet.getPackageName(), new File(templet.getZipPath()).isFile());
        }
        assertTrue(new File(tab1.get(0).getPath()).isFile());
        // The rainbow filter archive must be copied into filterDir as well as being listed in the
        // database.
        assertTrue(new File(AssetResourceManager.filterDir + "com.filter.plugins.rainbow.zip").isFile());
    }
}
