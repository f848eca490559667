/*
 * Wraps a loader request in a DecodeFuture whose callable calls load, hands it to the executor
 * service and returns it. The caller can then cancel it or read its result, and the callback fires
 * from the future's done.
 */
package com.miritix.camera.android.image.tile.execute;

import com.miritix.camera.android.image.tile.cache.TileLoader;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

/**
 * Runs tile loader requests on a pool of background threads.
 */
public class DecodeExecutor {
    private final ExecutorService service;

    public DecodeExecutor(ExecutorService service) {
        this.service = service;
    }

    public <T> DecodeFuture<T> submit(final TileLoader.Request<T> request, DecodeCallback<T> callback) {
        DecodeFuture<T> future = new DecodeFuture<T>(new Callable<T>() {
            @Override
            public T call() throws Exception {
                return request.load();
            }
        }, callback);
        service.execute(future);
        return future;
    }
}
