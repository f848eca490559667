/*
 * Keeps a cache configuration and builds a DiskCache from it, trimming the disk directory at once
 * when asked. setCacheConfig must come before buildDiskCache, which otherwise passes a null
 * builder.
 */
package com.miritix.camera.android.image.tile.cache;

import android.content.Context;

/**
 * Builds the preview cache of the tiled viewer from a cache configuration.
 */
public class BaseTileCache {
    protected Context context;
    protected DiskCache.CacheBuilder cacheConfig;
    protected boolean trimOnBuild;
    protected DiskCache currentCache;

    public BaseTileCache(Context context) {
        this.context = context;
    }

    /** trimOnBuild: the disk directory is cut to its limit as soon as the cache is built. */
    public void setCacheConfig(DiskCache.CacheBuilder config, boolean trimOnBuild) {
        this.cacheConfig = config;
        this.trimOnBuild = trimOnBuild;
    }

    public DiskCache buildDiskCache() {
        // Each call makes a new DiskCache and replaces currentCache; updateCacheConfig swaps in
        // one built elsewhere.
        currentCache = new DiskCache(cacheConfig);
        if (trimOnBuild) {
            currentCache.trimDisk();
        }
        return currentCache;
    }

    public void updateCacheConfig(DiskCache cache) {
        currentCache = cache;
    }
}
