/*
 * Process-wide singleton that keeps recently used BitmapRegionDecoder objects in a small
 * access-ordered map and routes preview bitmaps to a DiskCache with memory and disk tiers.
 * getInstance builds it lazily from the application context; the constructor creates the preview
 * cache directory and decoder map, sets limits, then builds or updates the disk cache.
 * RegionTaskCache's default callback reads and writes bitmaps here by file path.
 */
package com.miritix.camera.android.image.tile.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;
import android.text.TextUtils;

import com.miritix.camera.android.application.CameraApp;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class TileCacheManager extends BaseTileCache {
    /**
     * Set by getInstance, which is synchronized so concurrent first calls cannot build two
     * instances.
     */
    public static TileCacheManager instance;
    public File cacheDir;
    public LinkedHashMap<String, BitmapRegionDecoder> decoderMap;
    /**
     * Static, so only the first TileCacheManager built in the process passes true to
     * setCacheConfig; each constructor clears it at its end.
     */
    public static boolean firstInit = true;
    /**
     * Decoder map bound: storing a thirteenth path evicts the least recently used one.
     */
    private static final int CAPACITY = 12;
    public Object lock = new Object();
    public DiskCache.CacheBuilder memoryConfig;
    public DiskCache diskCache;

    public static synchronized TileCacheManager getInstance() {
        if (instance == null) {
            instance = new TileCacheManager(CameraApp.getApplication());
        }
        return instance;
    }

    public TileCacheManager(Context context) {
        super(context);
        initRegionCache(context);
        memoryConfig = new DiskCache.CacheBuilder(CameraApp.getApplication(), "preview");
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        // Limits are in bytes: 50 * 1024 * 1024 = 52,428,800 for memory and 30 * 1024 * 1024 =
        // 31,457,280 for disk.
        memoryConfig.maxMemoryCache = 50 * 1024 * 1024;
        memoryConfig.maxDiskCache = 30 * 1024 * 1024;
        memoryConfig.setReservedPercent(CameraApp.getApplication(), 0.25f);
        // With no DiskCache yet, the config is applied before one is built; otherwise the existing
        // cache is updated first and the config applied after.
        if (diskCache == null) {
            setCacheConfig(memoryConfig, firstInit);
            diskCache = buildDiskCache();
        } else {
            updateCacheConfig(diskCache);
            setCacheConfig(memoryConfig, firstInit);
        }

        firstInit = false;
    }

    public BitmapRegionDecoder getDecoder(String path) {
        // A null or empty path returns null without touching the map; a hit counts as a use and
        // moves the decoder to the newest end.
        if (!TextUtils.isEmpty(path)) {
            return decoderMap.get(path);
        }
        return null;
    }

    public void putDecoder(String path, BitmapRegionDecoder decoder) {
        // Null, recycled or unnamed decoders are ignored, so putDecoder never stores a decoder
        // that is already recycled at that moment.
        if (decoder != null && !decoder.isRecycled() && !TextUtils.isEmpty(path)) {
            decoderMap.put(path, decoder);
        }
    }

    public final void initRegionCache(Context context) {
        cacheDir = DiskCache.getCacheDir(context, "preview");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        // The third argument true selects access order, so even get reorders entries; that is why
        // get, like put, clear and remove, takes lock.
        decoderMap = new LinkedHashMap<String, BitmapRegionDecoder>(CAPACITY, 1.0f, true) {
            public static final long serialVersionUID = 1L;

            @Override
            public BitmapRegionDecoder put(String key, BitmapRegionDecoder value) {
                synchronized (lock) {
                    return super.put(key, value);
                }
            }

            @Override
            public void clear() {
                synchronized (lock) {
                    super.clear();
                }
            }

            @Override
            public boolean removeEldestEntry(Map.Entry<String, BitmapRegionDecoder> eldest) {
                synchronized (lock) {
                    if (size() > CAPACITY) {
                        return true;
                    } else {
                        return super.removeEldestEntry(eldest);
                    }
                }
            };

            @Override
            public BitmapRegionDecoder get(Object key) {
                synchronized (lock) {
                    return super.get(key);
                }
            };

            @Override
            public BitmapRegionDecoder remove(Object key) {
                synchronized (lock) {
                    BitmapRegionDecoder r = super.remove(key);
                    if (r != null) {
                        r.recycle();
                    }
                    return r;
                }
            };
        };
    }

    public Bitmap getBitmap(String path) {
        if (!TextUtils.isEmpty(path)) {
            // Memory is tried first; a null or recycled memory hit falls back to disk, which may
            // also return null.
            Bitmap bitmap = diskCache.getFromMemory(path);
            if (bitmap == null || bitmap.isRecycled()) {
                bitmap = diskCache.getFromDisk(path);
            }
            return bitmap;
        }
        return null;
    }

    public void putBitmap(String path, Bitmap bitmap, boolean saveToMemory, boolean saveToDisk) {
        // Null or recycled bitmaps and empty paths are dropped without any call to the disk cache.
        if (bitmap == null || bitmap.isRecycled() || TextUtils.isEmpty(path)) {
            return;
        }
        diskCache.addBitmap(path, bitmap, saveToMemory, saveToDisk);
    }

}
