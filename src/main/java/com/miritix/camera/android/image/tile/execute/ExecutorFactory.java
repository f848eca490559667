/*
 * Builds the DecodeExecutor used for tile work from a fixed two-thread pool.
 */
package com.miritix.camera.android.image.tile.execute;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ExecutorFactory {
    private static final int THREADS = 2;

    /**
     * Two low-priority daemon threads, so decodes never hold the UI or the process; they end
     * after a minute without work, so a closed viewer leaves none behind.
     */
    public static DecodeExecutor create() {
        // With core and maximum both at two and an unbounded queue, the pool never grows past two
        // threads and never rejects work; extra requests wait in submission order.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(THREADS, THREADS, 60, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread thread = new Thread(r, "tile-decode");
                        thread.setDaemon(true);
                        thread.setPriority(Thread.MIN_PRIORITY);
                        return thread;
                    }
                });
        // Without this, core threads ignore the sixty-second keep-alive and stay.
        pool.allowCoreThreadTimeOut(true);
        return new DecodeExecutor(pool);
    }
}
