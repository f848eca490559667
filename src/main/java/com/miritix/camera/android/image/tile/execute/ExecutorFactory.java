package com.miritix.camera.android.image.tile.execute;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ExecutorFactory {
    private static final int THREADS = 2;

    /** Two low-priority daemon threads, so decodes never hold the UI or the process. */
    public static DecodeExecutor create() {
        return new DecodeExecutor(Executors.newFixedThreadPool(THREADS, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "tile-decode");
                thread.setDaemon(true);
                thread.setPriority(Thread.MIN_PRIORITY);
                return thread;
            }
        }));
    }
}
