/*
 * Checks the tile cache against real JPEGs that writeJpeg puts in the app's cache directory. One
 * test submits a decode request with no callback through RegionTaskCache, then polls the shared
 * TileCacheManager until a scaled preview and a region decoder appear under the file's path. The
 * other drives DiskCache through its memory limit, then builds a second cache over the same
 * directory with a tighter disk limit and checks that the oldest file is removed.
 */
package com.miritix.camera.android.image.tile.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TileCacheTest {

    /**
     * Public and static so the view test can make its own pictures; the file is one flat colour at
     * JPEG quality 90 and replaces any earlier file of the same name.
     */
    public static File writeJpeg(Context context, String name, int width, int height, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(context.getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file;
    }

    @Test
    public void decodeTaskWithoutCallbackCachesAPreviewNearOneThousandPixels() throws Exception {
        File file = writeJpeg(RuntimeEnvironment.getApplication(), "big.jpg", 2048, 1536, 0xffff0000);
        new RegionTaskCache().submitTask(TileLoader.decoderRequest(file.getPath()), null);
        TileCacheManager manager = TileCacheManager.getInstance();
        Bitmap preview = null;
        // Decoding happens off the test thread, so the cache is polled up to 200 times at 20 ms,
        // about four seconds, before the null check fails.
        for (int i = 0; i < 200 && preview == null; i++) {
            Thread.sleep(20);
            preview = manager.getBitmap(file.getPath());
        }
        assertNotNull(preview);
        // The preview is half of 2048 x 1536 on each side, 1024 x 768, keeping the 4:3 shape.
        assertEquals(1024, preview.getWidth());
        assertEquals(768, preview.getHeight());
        assertNotNull(manager.getDecoder(file.getPath()));
    }

    @Test
    public void diskCacheKeepsJpegCopiesWithinItsLimits() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        DiskCache.CacheBuilder builder = new DiskCache.CacheBuilder(context, "test-preview");
        // The memory limit equals one 64 x 48 ARGB bitmap, 64 * 48 * 4 = 12288 bytes, so exactly
        // one entry fits.
        builder.maxMemoryCache = bitmap.getByteCount();
        builder.maxDiskCache = Integer.MAX_VALUE;
        DiskCache cache = new DiskCache(builder);

        // Judging by the asserts, the first flag puts the bitmap in memory and the second writes
        // it to disk, so "a" goes to disk only.
        cache.addBitmap("a", bitmap, false, true);
        assertNull(cache.getFromMemory("a"));
        Bitmap fromDisk = cache.getFromDisk("a");
        assertEquals(64, fromDisk.getWidth());
        assertEquals(48, fromDisk.getHeight());

        // The memory cache holds one bitmap's bytes, so a second one pushes the first out.
        cache.addBitmap("b", bitmap, true, false);
        assertNull(cache.getFromMemory("a"));
        assertNotNull(cache.getFromMemory("b"));

        // The disk limit fits one file and a half: the older file goes.
        File[] files = builder.cacheDir.listFiles();
        // Only "a" was written to disk, so the directory holds one file.
        assertEquals(1, files.length);
        // Setting the file's time to the epoch makes it the oldest one, so it is the file the
        // smaller limit removes.
        files[0].setLastModified(0);
        // For example, a 2000-byte file gives a 3000-byte limit; adding "c" brings the total to
        // 4000 bytes, so "a" has to go.
        builder.maxDiskCache = (int) (files[0].length() * 3 / 2);
        // Built from the same builder and directory, so this cache finds the file already written
        // for "a".
        DiskCache limited = new DiskCache(builder);
        limited.addBitmap("c", bitmap, false, true);
        assertNull(limited.getFromDisk("a"));
        assertNotNull(limited.getFromDisk("c"));
        assertFalse(files[0].exists());
    }
}
