/*
 * Lets the caller read a finished decode's result from its future.
 */
package com.miritix.camera.android.image.tile.execute;

/**
 * Told on the decoding thread once a request has run and was not cancelled.
 */
public interface DecodeCallback<T> {
    void onDecoded(DecodeFuture<T> future);
}
