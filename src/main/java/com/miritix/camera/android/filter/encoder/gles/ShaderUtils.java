/*
 * Reads a text asset fully into a string, giving null when the context is null or the asset cannot
 * be read.
 */
package com.miritix.camera.android.filter.encoder.gles;

import android.content.Context;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ShaderUtils {

    /**
     * Reads a text asset. A missing asset gives null rather than an exception, so the filter class
     * reading it in its static initialiser still loads.
     */
    public static String readAssetFile(Context context, String path) {
        // Callers running before a context exists get null rather than a crash.
        if (context == null) {
            return null;
        }
        // try-with-resources closes the stream on both the success and error paths.
        try (InputStream in = context.getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Decoded only after all bytes are in, so a multi-byte UTF-8 character split across
            // two 4096-byte reads is still decoded correctly.
            return out.toString("UTF-8");
        } catch (IOException e) {
            Log.d("ShaderUtils", "missing shader asset " + path);
            return null;
        }
    }
}
