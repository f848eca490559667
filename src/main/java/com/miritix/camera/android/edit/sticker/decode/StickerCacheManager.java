/*
 * Loads sticker bitmaps from a package's Resources by resource name, either on the caller's thread
 * (loadSticker and getBitmap return the bitmap) or through load, which all three target-taking
 * loaders forward to. Both paths share an access-ordered LRU cache keyed "package/name". The async
 * path records the latest target per key and keeps at most one live decode per key in a thread
 * pool. The decode posts back to the main thread, where the bitmap goes to whichever target is
 * registered for that key at that moment. clear cancels everything and shuts the pool down, after
 * which async loads of uncached keys do nothing.
 */
package com.miritix.camera.android.edit.sticker.decode;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.miritix.camera.android.edit.util.ImageTarget;
import com.miritix.camera.android.util.CpuUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Decodes sticker drawables of plugin packages (drawable named like the sticker, looked up in the
 * package's Resources) on worker threads and hands them to their target on the main thread, if
 * the target is still bound to the key. Keeps the last 40 bitmaps. Same design as
 * TypefaceCacheManager.
 */
public class StickerCacheManager {
    /**
     * Once a put makes the cache exceed this, the least recently accessed entry is evicted.
     */
    private static final int CACHE_SIZE = 40;

    protected ExecutorService executor;
    /**
     * Futures stay in the map after they finish; load treats a done future as absent and replaces
     * it.
     */
    protected HashMap<String, Future> pendingTasks = new HashMap<>();
    /**
     * One target per key; a later load for the same key overwrites the earlier target, which then
     * receives nothing.
     */
    private HashMap<String, ImageTarget> targets = new HashMap<>();
    private final LinkedHashMap<String, Bitmap> bitmapCache;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger threadCounter = new AtomicInteger(1);
        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "StickerDecodeTask #" + threadCounter.getAndIncrement());
        }
    };

    public StickerCacheManager() {
        // Once the core threads are busy, tasks wait in the unbounded queue; idle threads, core
        // ones included, exit after 30 seconds.
        executor = new ThreadPoolExecutor(CpuUtil.CPU_COUNT + 1, CpuUtil.CPU_COUNT * 2 + 1, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), threadFactory, new ThreadPoolExecutor.DiscardOldestPolicy());
        ((ThreadPoolExecutor) executor).allowCoreThreadTimeOut(true);
        // The true third argument makes iteration order access order, so get refreshes an entry
        // and removeEldestEntry drops the least recently used one.
        bitmapCache = new LinkedHashMap<String, Bitmap>(CACHE_SIZE, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
                return size() > CACHE_SIZE;
            }
        };
    }

    public String getCacheKey(String name, String packageName) {
        // Example: name "star" in package "pkg" gives the key "pkg/star".
        return packageName + "/" + name;
    }

    public void loadSticker(ImageTarget target, String name, String packageName, Resources resources) {
        load(target, name, packageName, resources);
    }

    public void loadBitmap(ImageTarget target, String name, String packageName, Resources resources) {
        load(target, name, packageName, resources);
    }

    public void loadTabIcon(ImageTarget target, String tabName, String packageName, Resources resources) {
        load(target, tabName, packageName, resources);
    }

    /**
     * Decodes on the caller's thread unless cached; null when the package has no such drawable.
     */
    public Bitmap loadSticker(String name, String packageName, Resources resources) {
        String key = getCacheKey(name, packageName);
        // Cache reads and writes lock bitmapCache because decode threads also put into it.
        Bitmap bitmap = getCached(key);
        if (bitmap == null) {
            bitmap = decode(name, packageName, resources);
            // A null result is not cached, so a missing drawable is looked up again on every call.
            putCached(key, bitmap);
        }
        return bitmap;
    }

    public Bitmap getBitmap(String name, String packageName, Resources resources) {
        return loadSticker(name, packageName, resources);
    }

    /**
     * Cancels pending decodes and empties the cache; the manager is not used afterwards.
     */
    public void clear() {
        // cancel(true) interrupts running decodes; results already posted find no target once
        // targets is cleared below.
        for (Future task : pendingTasks.values()) {
            task.cancel(true);
        }
        pendingTasks.clear();
        targets.clear();
        // Afterwards load finds an empty cache and returns at its isShutdown check.
        executor.shutdownNow();
        synchronized (bitmapCache) {
            bitmapCache.clear();
        }
    }

    private void load(ImageTarget target, String name, String packageName, Resources resources) {
        // A null target or null resources is a silent no-op.
        if (target == null || resources == null) {
            return;
        }
        final String key = getCacheKey(name, packageName);
        Bitmap cached = getCached(key);
        if (cached != null) {
            // A cache hit is delivered at once on the caller's thread, without touching targets.
            target.setImageBitmap(cached);
            return;
        }
        if (executor.isShutdown()) {
            return;
        }
        Future task = pendingTasks.get(key);
        // The target is recorded even while a decode is running, so that decode delivers to the
        // newest target.
        targets.put(key, target);
        // A load while a decode for the key is live submits nothing more; two requests for the
        // same key before it is decoded share one decode.
        if (task == null || task.isDone()) {
            pendingTasks.put(key, executor.submit(new DecodeTask(key, name, packageName, resources)));
        }
    }

    private Bitmap getCached(String key) {
        synchronized (bitmapCache) {
            return bitmapCache.get(key);
        }
    }

    private void putCached(String key, Bitmap bitmap) {
        if (bitmap != null) {
            synchronized (bitmapCache) {
                bitmapCache.put(key, bitmap);
            }
        }
    }

    private static Bitmap decode(String name, String packageName, Resources resources) {
        if (resources == null || name == null) {
            return null;
        }
        // getIdentifier returns 0 when no such resource exists; the drawable type is tried first,
        // then mipmap.
        int id = resources.getIdentifier(name, "drawable", packageName);
        if (id == 0) {
            id = resources.getIdentifier(name, "mipmap", packageName);
        }
        return id == 0 ? null : BitmapFactory.decodeResource(resources, id);
    }

    private class DecodeTask implements Runnable {
        final String key;
        final String name;
        final String packageName;
        final Resources resources;

        DecodeTask(String key, String name, String packageName, Resources resources) {
            this.key = key;
            this.name = name;
            this.packageName = packageName;
            this.resources = resources;
        }

        @Override
        public void run() {
            try {
                final Bitmap bitmap = decode(name, packageName, resources);
                // No bitmap means no callback; the target keeps whatever it already showed.
                if (bitmap == null) {
                    return;
                }
                putCached(key, bitmap);
                // Targets are replaced on the main thread; read the latest one there.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ImageTarget current = targets.get(key);
                        if (current != null && current.assignTo(key)) {
                            current.setImageBitmap(bitmap);
                        }
                    }
                });
            } catch (Throwable t) {
                // Any failure, out-of-memory errors included, is printed and swallowed, and the
                // future simply completes.
                t.printStackTrace();
            }
        }
    }
}
