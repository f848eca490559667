/*
 * Stores preview bitmaps under string keys in two tiers: an LruCache sized by bitmap bytes, and
 * one JPEG file per key in a folder under the app cache directory. A CacheBuilder gathers the
 * folder and both byte limits before the constructor reads them. Disk reads refill memory, writes
 * go to either tier, and each disk write is followed by a trim that deletes the oldest files until
 * the folder fits maxDiskCache.
 */
package com.miritix.camera.android.image.tile.cache;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Preview bitmaps by key: a memory LRU bounded in bytes, and JPEG files in a cache directory
 * bounded in bytes, the least recently written removed first.
 */
public class DiskCache {
    private static final int JPEG_QUALITY = 90;

    public static class CacheBuilder {
        public File cacheDir;
        public int maxMemoryCache;
        public int maxDiskCache;

        public CacheBuilder(Context context, String name) {
            cacheDir = getCacheDir(context, name);
        }

        /** Caps the memory cache at this share of the app's memory class. */
        public void setReservedPercent(Context context, float percent) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // The memory class is in megabytes, hence the two factors of 1024: 0.25 of a 128 MB
            // class gives 33554432 bytes. An earlier positive cap is kept when it is lower.
            int share = Math.round(percent * am.getMemoryClass() * 1024 * 1024);
            maxMemoryCache = maxMemoryCache > 0 ? Math.min(maxMemoryCache, share) : share;
        }
    }

    public static File getCacheDir(Context context, String name) {
        return new File(context.getCacheDir(), name);
    }

    private final LruCache<String, Bitmap> memory;
    private final File dir;
    private final long maxDisk;

    public DiskCache(CacheBuilder builder) {
        dir = builder.cacheDir;
        maxDisk = builder.maxDiskCache;
        // LruCache rejects a max size below 1, so an unset cap of 0 becomes 1, which evicts any
        // bitmap as soon as it is put.
        memory = new LruCache<String, Bitmap>(Math.max(1, builder.maxMemoryCache)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Sizes count bytes, so maxMemoryCache is a byte budget, not an entry count.
                return value.getByteCount();
            }
        };
    }

    public Bitmap getFromMemory(String key) {
        return memory.get(key);
    }

    /** The stored JPEG, decoded and kept in memory again; null when there is none. */
    public Bitmap getFromDisk(String key) {
        File file = fileFor(key);
        if (!file.exists()) {
            return null;
        }
        Bitmap bitmap = null;
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // A file that fails to decode gives null and is left in place.
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(in);
        }
        if (bitmap != null) {
            memory.put(key, bitmap);
        }
        return bitmap;
    }

    public void addBitmap(String key, Bitmap bitmap, boolean toMemory, boolean toDisk) {
        if (toMemory) {
            memory.put(key, bitmap);
        }
        if (toDisk) {
            // The write and the trim run under the same lock as trimDisk, so no two writes or
            // trims overlap.
            synchronized (this) {
                writeFile(fileFor(key), bitmap);
                trimDisk();
            }
        }
    }

    /** Removes the oldest files until the directory fits the disk limit. */
    public synchronized void trimDisk() {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        // Deletes oldest first and stops as soon as the running total fits: with 5 MB on disk and
        // a 4 MB limit, files go until at least 1 MB is freed.
        for (int i = 0; i < files.length && total > maxDisk; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }

    private File fileFor(String key) {
        // The file name is the key's hash in hex plus its length, so key "a" becomes 61_1.jpg.
        return new File(dir, Integer.toHexString(key.hashCode()) + "_" + key.length() + ".jpg");
    }

    private static void writeFile(File file, Bitmap bitmap) {
        file.getParentFile().mkdirs();
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        } catch (Exception e) {
            e.printStackTrace();
            // A failed write deletes the partial file so it cannot be read back later.
            file.delete();
        } finally {
            closeQuietly(out);
        }
    }

    private static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception ignored) {
        }
    }
}
