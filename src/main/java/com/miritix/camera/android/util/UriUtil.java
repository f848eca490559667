/*
 * Tells whether a URI uses the file scheme; null counts as not a file URI.
 */
package com.miritix.camera.android.util;

import android.content.ContentResolver;
import android.net.Uri;

public class UriUtil {
    public static boolean isFileUri(Uri uri) {
        return uri != null && ContentResolver.SCHEME_FILE.equals(uri.getScheme());
    }
}
