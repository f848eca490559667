/*
 * Callback reporting whether one resource type's initialization finished.
 */
package com.miritix.camera.android.database;

import com.miritix.camera.android.edit.base.ResourceType;

public interface ResourceInitListener {
    void onInitFinished(ResourceType type, boolean result);
}
