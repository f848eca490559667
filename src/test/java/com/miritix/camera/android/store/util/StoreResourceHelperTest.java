/*
 * Checks StoreResourceHelper.fillResourceInfo, which copies a store item's state into a local
 * resource bean. One test brackets a call with clock readings to show that a locked item gets a
 * watch time of now plus FacebookUtil.LOCK_DURATION and an unlocked one gets none. The other
 * copies the AR fixture zip into place as a .bundle and checks that the returned bean is marked
 * downloaded and points at the unpacked bundle, icon and background files.
 */
package com.miritix.camera.android.store.util;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.miritix.camera.android.database.AssetResourceManager;
import com.miritix.camera.android.database.arsticker.ArStickerBean;
import com.miritix.camera.android.database.filter.FilterBean;
import com.miritix.camera.android.database.store.DbStoreBean;
import com.miritix.camera.android.util.FacebookUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/**
 * How a downloaded store item becomes a local resource: its unlock time and, for AR stickers,
 * the unpacked files.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreResourceHelperTest {

    @Test
    public void lockedItemStaysLockedForTheLockDuration() {
        DbStoreBean locked = new DbStoreBean("Sunset", "com.filter.plugins.sunset");
        locked.setLock(true);
        // before and after bracket the call, so the stored time must fall in that window shifted
        // by LOCK_DURATION: with before 1000, after 1005 and a duration D, it lies between 1000+D
        // and 1005+D.
        long before = System.currentTimeMillis();
        FilterBean filter = StoreResourceHelper.fillResourceInfo(locked, new FilterBean());
        long after = System.currentTimeMillis();
        long time = Long.parseLong(filter.getWatchVideoTime());
        assertTrue(time >= before + FacebookUtil.LOCK_DURATION && time <= after + FacebookUtil.LOCK_DURATION);

        DbStoreBean open = new DbStoreBean("Rainbow", "com.filter.plugins.rainbow");
        // No lock was set, so no watch time is filled in.
        assertNull(StoreResourceHelper.fillResourceInfo(open, new FilterBean()).getWatchVideoTime());
    }

    @Test
    public void arStickerDownloadIsUnpacked() throws Exception {
        String packageName = "com.miritix.camera.android.arsticker.crown";
        File bundle = new File(AssetResourceManager.arStickerDir, packageName + ".bundle");
        // The AR sticker directory may not exist yet in a fresh Robolectric file system.
        bundle.getParentFile().mkdirs();
        // Files.copy throws if the bundle already exists, so this test can place it only once per
        // run.
        Files.copy(new File("stubs/storeserver/files/arsticker-crown.zip").toPath(), bundle.toPath());
        DbStoreBean bean = new DbStoreBean("Crown", packageName);
        bean.setZipPath(bundle.getPath());

        ArStickerBean sticker = StoreResourceHelper.fillResourceInfo(bean, new ArStickerBean());
        assertTrue(sticker.isDownloaded());
        // The bundle path must end in crown.bundle and name a real file, which shows the zip was
        // unpacked.
        assertTrue(sticker.getBundlePath().endsWith("crown.bundle") && new File(sticker.getBundlePath()).isFile());
        assertTrue(sticker.getIconPath().endsWith("icon.png"));
        assertTrue(new File(sticker.getIconBackgroundPath()).getName().contains("background"));
    }
}
