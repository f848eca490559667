/*
 * FutureTask calls done once the task ends by returning, by throwing or by being cancelled, and
 * the override reports only the first two.
 */
package com.miritix.camera.android.image.tile.execute;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * A submitted decode. Its callback runs on the decoding thread when the decode ends, unless the
 * future was cancelled first.
 */
public class DecodeFuture<T> extends FutureTask<T> {
    private final DecodeCallback<T> callback;

    public DecodeFuture(Callable<T> callable, DecodeCallback<T> callback) {
        super(callable);
        this.callback = callback;
    }

    @Override
    protected void done() {
        if (!isCancelled() && callback != null) {
            callback.onDecoded(this);
        }
    }

    /** Stops the decode if it has not started; one under way finishes but is not reported. */
    public void cancel() {
        // Passing false does not interrupt the decoding thread.
        cancel(false);
    }

    /** Waits for the decode; null when it failed or was cancelled. */
    @Override
    public T get() {
        try {
            // Interruption, a thrown load and cancellation all become null, so callers cannot tell
            // them apart.
            return super.get();
        } catch (Exception e) {
            return null;
        }
    }
}
