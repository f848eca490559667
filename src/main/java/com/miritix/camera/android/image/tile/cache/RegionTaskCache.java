/*
 * Keeps bounded, insertion-ordered maps of pending region-decoder jobs keyed by file path, starts
 * each job on a DecodeExecutor, and chains further jobs as earlier ones finish. submitTask starts
 * a DecodeTask at once, then files it in secondaryTasks after dropping and cancelling any
 * primaryTasks entry for the same path. When a job's decode finishes, its callback runs first;
 * then the task leaves the maps and, if secondaryTasks has room, the last entry of primaryTasks is
 * started. Both maps and the chaining share one lock object, and overflowing either map cancels
 * the evicted job's future. BitmapLoadCallback is the default follow-up, turning the decoder into
 * a downsampled preview bitmap stored through TileCacheManager.
 */
package com.miritix.camera.android.image.tile.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;

import com.miritix.camera.android.image.tile.execute.DecodeCallback;
import com.miritix.camera.android.image.tile.execute.DecodeExecutor;
import com.miritix.camera.android.image.tile.execute.DecodeFuture;
import com.miritix.camera.android.image.tile.execute.ExecutorFactory;
import com.miritix.camera.android.image.tile.util.ImageUtil;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class RegionTaskCache {
    /**
     * Read by getEldestTask to choose the next job when a decode completes; removeTask, cancelAll
     * and the completion handlers take entries out and cancel their futures.
     */
    public LinkedHashMap<String, DecodeTask> primaryTasks;
    /**
     * Receives every task passed through submitTask; its size against secondaryCapacity decides
     * whether a finished decode starts another task.
     */
    public LinkedHashMap<String, DecodeTask> secondaryTasks;
    /**
     * Checked in removeEldestEntry after each put: with 4, putting a fifth distinct path evicts
     * the first one inserted and cancels its future.
     */
    public int primaryCapacity = 4;
    /**
     * Also the chaining threshold: a completed decode starts a further task only while
     * secondaryTasks holds fewer than 3 entries.
     */
    public int secondaryCapacity = 3;
    /**
     * Guards both maps; Java monitors are reentrant, so submitTask can call removeTask while
     * already holding it.
     */
    public Object lock = new Object();
    public DecodeExecutor executor = null;

    public RegionTaskCache() {
        initCaches();
    }

    /**
     * Final, so the constructor's call cannot be overridden; the executor is created first because
     * DecodeTask.start submits to it.
     */
    public final void initCaches() {
        executor = ExecutorFactory.create();
        synchronized (lock) {
            // The third argument false keeps insertion order, so the eldest entry is the first
            // path put, and re-putting an existing key does not move it.
            primaryTasks = new LinkedHashMap<String, DecodeTask>(primaryCapacity, 1f, false) {
                public static final long serialVersionUID = 1L;

                @Override
                public DecodeTask put(String key, DecodeTask value) {
                    return super.put(key, value);
                }

                @Override
                public boolean removeEldestEntry(Map.Entry<String, DecodeTask> eldest) {
                    synchronized (lock) {
                        if (size() > primaryCapacity) {
                            DecodeTask removed = eldest.getValue();
                            if (removed.future != null) {
                                removed.future.cancel();
                            }
                            return true;
                        } else {
                            return super.removeEldestEntry(eldest);
                        }
                    }
                };
            };

            // Same eviction rule as primaryTasks, bounded by secondaryCapacity.
            secondaryTasks = new LinkedHashMap<String, DecodeTask>(secondaryCapacity, 1f, false) {
                public static final long serialVersionUID = 2L;

                @Override
                public DecodeTask put(String key, DecodeTask value) {
                    return super.put(key, value);
                }

                @Override
                public boolean removeEldestEntry(Map.Entry<String, DecodeTask> eldest) {
                    synchronized (lock) {
                        if (size() > secondaryCapacity) {
                            DecodeTask removed = eldest.getValue();
                            if (removed.future != null) {
                                removed.future.cancel();
                            }
                            return true;
                        } else {
                            return super.removeEldestEntry(eldest);
                        }
                    }
                };
            };
        }
    }

    /**
     * Cancels every pending future in both maps, then empties them; clearing after the loop rather
     * than inside it keeps the key-set iteration free of concurrent modification.
     */
    public void cancelAll() {
        synchronized (lock) {
            if (primaryTasks != null) {
                Set<String> tasks = primaryTasks.keySet();
                for (String key : tasks) {
                    DecodeTask task = primaryTasks.get(key);
                    if (task.future != null) {
                        task.future.cancel();
                    }
                }
                primaryTasks.clear();
            }

            if (secondaryTasks != null) {
                Set<String> tasks = secondaryTasks.keySet();
                for (String key : tasks) {
                    DecodeTask task = secondaryTasks.get(key);
                    if (task.future != null) {
                        task.future.cancel();
                    }
                }
                secondaryTasks.clear();
            }
        }
    }

    /**
     * Only primaryTasks is searched; a task for the same path in secondaryTasks stays and keeps
     * running.
     */
    public void removeTask(String key) {
        synchronized (lock) {
            DecodeTask task = primaryTasks.remove(key);
            if (task != null && task.future != null) {
                task.future.cancel();
            }
        }
    }

    /**
     * The task is started outside the lock; under the lock any primary task for the path is
     * cancelled, and a previous secondary task for that path is overwritten without being
     * cancelled.
     */
    public DecodeFuture<BitmapRegionDecoder> submitTask(TileLoader.Request<BitmapRegionDecoder> request, DecodeCallback<BitmapRegionDecoder> callback) {
        DecodeTask decodeTask = new DecodeTask(request, callback);
        DecodeFuture<BitmapRegionDecoder> future = decodeTask.start();
        synchronized (lock) {
            removeTask(decodeTask.request.path);
            secondaryTasks.put(decodeTask.request.path, decodeTask);
        }
        return future;
    }

    public class DecodeTask {
        public TileLoader.Request<BitmapRegionDecoder> request;
        public DecodeFuture<BitmapRegionDecoder> future;
        public DecodeCallback<BitmapRegionDecoder> callback;

        public DecodeTask(TileLoader.Request<BitmapRegionDecoder> request, DecodeCallback<BitmapRegionDecoder> callback) {
            this.request = request;
            this.callback = callback;
            // A null callback becomes a BitmapLoadCallback for the request's path, which start
            // handles differently from a caller's callback.
            if (this.callback == null) {
                this.callback = createLoadCallback();
            }
        }

        public BitmapLoadCallback createLoadCallback() {
            return new BitmapLoadCallback(request.path);
        }

        /**
         * Returns null when request is null because nothing is submitted; otherwise the future is
         * also kept in the field so eviction and cancelAll can cancel it. Calling start again
         * submits again and overwrites the field.
         */
        public DecodeFuture<BitmapRegionDecoder> start() {
            if (request != null) {
                future = executor.submit(request, new DecodeCallback<BitmapRegionDecoder>() {
                    @Override
                    public void onDecoded(DecodeFuture<BitmapRegionDecoder> future) {
                        if (callback != null) {
                            // With the default callback the task is removed only from
                            // primaryTasks, so its secondaryTasks entry remains until evicted or
                            // cleared.
                            if (callback instanceof BitmapLoadCallback) {
                                callback.onDecoded(future);
                                synchronized (lock) {
                                    primaryTasks.remove(request.path);
                                    // Removing this task's own path first keeps getEldestTask from
                                    // returning the task that just finished. Example: with 2 of 3
                                    // secondary slots used and primary holding A then B, B is
                                    // started.
                                    if (secondaryTasks.size() < secondaryCapacity) {
                                        DecodeTask lastAddedTasks = getEldestTask();
                                        if (lastAddedTasks != null) {
                                            lastAddedTasks.start();
                                        }
                                    }
                                }
                            } else {
                                // A caller-supplied callback clears the path from both maps,
                                // starts the next task under the same room check, and then cancels
                                // the future of any primary task that was removed for this path.
                                callback.onDecoded(future);
                                synchronized (lock) {
                                    secondaryTasks.remove(request.path);
                                    DecodeTask primary = primaryTasks.remove(request.path);
                                    if (secondaryTasks.size() < secondaryCapacity) {
                                        DecodeTask lastAddedTasks = getEldestTask();
                                        if (lastAddedTasks != null) {
                                            lastAddedTasks.start();
                                        }
                                    }
                                    if (primary != null && primary.future != null) {
                                        primary.future.cancel();
                                    }
                                }
                            }
                        }
                    }
                });
            }
            return future;
        }
    }

    // Returns the task that was queued last, or null when there is none.
    public DecodeTask getEldestTask() {
        // Walks the whole key set because LinkedHashMap offers no direct access to its last entry;
        // with insertion order, keys A, B, C give C. Callers in start hold lock while this runs.
        Set<String> tasks = primaryTasks.keySet();
        int size = tasks.size();
        if (size == 0) {
            return null;
        }
        int current = 0;
        for (String key : tasks) {
            current++;
            if (current == size) {
                return primaryTasks.get(key);
            }
        }
        return null;
    }

    /**
     * Builds one whole-image preview per path from the decoded region decoder, or re-stores the
     * bitmap TileCacheManager already has for it.
     */
    public class BitmapLoadCallback implements DecodeCallback<BitmapRegionDecoder> {
        public String path;

        public BitmapLoadCallback(String path) {
            this.path = path;
        }

        @Override
        public void onDecoded(DecodeFuture<BitmapRegionDecoder> future) {
            BitmapRegionDecoder decoder = future.get();
            // A missing or recycled decoder ends here with nothing cached.
            if (decoder == null || decoder.isRecycled()) {
                return;
            }
            int width = decoder.getWidth();
            int height = decoder.getHeight();
            Bitmap bitmap = TileCacheManager.getInstance().getBitmap(path);
            if (bitmap == null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The scale handed to ImageUtil is 1024 over the longer side: a 4096 x 3072 image
                // gives 0.25, which ImageUtil turns into the inSampleSize.
                int sample = ImageUtil.getSampleSize(1024f / Math.max(width, height));
                options.inSampleSize = sample;
                long begin = System.currentTimeMillis();
                // Decoding the full rectangle through the region decoder yields the whole picture
                // at the sampled size; a null result falls back to decoding the file directly with
                // the same options.
                bitmap = decoder.decodeRegion(new Rect(0, 0, width, height), options);
                if (bitmap == null) {
                    bitmap = BitmapFactory.decodeFile(path, options);
                }
                int costTime = (int) (System.currentTimeMillis() - begin);
                // Always kept in memory, and also saved to disk only when decoding took over 100
                // ms, so 150 ms goes to disk and 80 ms does not; a null bitmap is dropped by
                // putBitmap.
                TileCacheManager.getInstance().putBitmap(path, bitmap, true, costTime > 100 ? true : false);
            } else {
                // An already cached bitmap, from memory or disk, is re-put with saveToMemory false
                // and saveToDisk true.
                TileCacheManager.getInstance().putBitmap(path, bitmap, false, true);
            }
        }
    };
}
