/*
 * Wraps FileProvider.getUriForFile with an authority built from the running app's package name, so
 * callers only pass a Context and the file.
 */
package com.miritix.camera.android.shoot.utils;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * content:// Uris for files handed to other apps, through the FileProvider declared in the
 * manifest under the authority "<package>.fileprovider".
 */
public class FileProviderUtil {

    /**
     * The file must lie under a path the provider is configured to share, or FileProvider rejects
     * it.
     */
    public static Uri getUriForFile(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
