/*
 * Small predicates on a media type or a file path; none of them reads the file itself.
 */
package com.miritix.camera.android.image.source;

import android.provider.MediaStore;

import java.util.Locale;

/**
 * Media kinds of gallery entries: the type is PhotoSourceBean's media type, a GIF is told by its
 * path.
 */
public class MediaTypeUtil {

    public static boolean isVideo(int type) {
        return type == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
    }

    public static boolean isVideoType(int type) {
        return isVideo(type);
    }

    public static boolean isGif(String path) {
        // Lowercasing with Locale.US keeps the match independent of the device language; ".GIF"
        // also matches, and null gives false.
        return path != null && path.toLowerCase(Locale.US).endsWith(".gif");
    }

    /** The editor takes still images only, so an animated GIF is not opened in it. */
    public static boolean isUneditablePath(String path) {
        return isGif(path);
    }
}
