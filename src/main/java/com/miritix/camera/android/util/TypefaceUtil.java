/*
 * Caches asset fonts by path in a static map, so each file is read once per process; the
 * synchronized method keeps concurrent callers from loading the same path twice.
 */
package com.miritix.camera.android.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public class TypefaceUtil {
    private static final Map<String, Typeface> cache = new HashMap<>();

    /** A font from the assets, loaded once per path. */
    public static synchronized Typeface loadTypeface(Context context, String assetPath) {
        Typeface typeface = cache.get(assetPath);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), assetPath);
            cache.put(assetPath, typeface);
        }
        return typeface;
    }
}
