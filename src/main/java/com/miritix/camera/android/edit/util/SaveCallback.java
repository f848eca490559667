/*
 * An implementation that overrides neither method ignores the result. One that overrides onSaved
 * bypasses onSaveResult entirely, since only the default body forwards to it.
 */
package com.miritix.camera.android.edit.util;

import android.net.Uri;

/**
 * Told by {@link ImageSaver} whether a save succeeded and, if so, the Uri of the saved photo.
 * Screens implement it under one of two names; {@link ImageSaver} calls {@link #onSaved}, which
 * hands on to the other, so whichever one a screen overrides is the one that runs.
 */
public interface SaveCallback {

    default void onSaved(boolean success, Uri uri) {
        onSaveResult(success, uri);
    }

    default void onSaveResult(boolean success, Uri uri) {
    }
}
