/*
 * Wraps two kinds of background work as Request objects whose load runs on a decoding thread. One
 * opens a BitmapRegionDecoder for a file path, reusing the one held by TileCacheManager. The other
 * decodes one rectangle of an image through a given decoder at a given sample size.
 */
package com.miritix.camera.android.image.tile.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;

import java.io.IOException;

/**
 * Requests for the tiled viewer: a region decoder of a file, and one tile out of it.
 */
public class TileLoader {

    public abstract static class Request<T> {
        public String path;

        public Request(String path) {
            this.path = path;
        }

        public abstract T load() throws IOException;
    }

    /** The decoder that TileCacheManager holds for the file, else a new one, which it then holds. */
    public static Request<BitmapRegionDecoder> decoderRequest(String path) {
        return new Request<BitmapRegionDecoder>(path) {
            @Override
            public BitmapRegionDecoder load() throws IOException {
                TileCacheManager cache = TileCacheManager.getInstance();
                BitmapRegionDecoder decoder = cache.getDecoder(this.path);
                if (decoder == null || decoder.isRecycled()) {
                    // A missing or recycled decoder is replaced. newInstance throws IOException
                    // for a file it cannot decode, and DecodeFuture.get turns that into null.
                    decoder = BitmapRegionDecoder.newInstance(this.path, false);
                    cache.putDecoder(this.path, decoder);
                }
                return decoder;
            }
        };
    }

    /** The region of the image, in image pixels, decoded at the sample size. */
    public static Request<Bitmap> tileRequest(String path, final BitmapRegionDecoder decoder, final Rect region,
            final int sampleSize) {
        return new Request<Bitmap>(path) {
            @Override
            public Bitmap load() {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = sampleSize;
                // Locking on the decoder keeps this decode from overlapping with other code that
                // locks the same decoder. The recycled check under the lock gives null instead of
                // a decode. A 1024 px region at sample 4 yields a 256 px bitmap.
                synchronized (decoder) {
                    return decoder.isRecycled() ? null : decoder.decodeRegion(region, options);
                }
            }
        };
    }
}
