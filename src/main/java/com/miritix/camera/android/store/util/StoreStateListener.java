/*
 * Callback with a package name and two update flags.
 */
package com.miritix.camera.android.store.util;

public interface StoreStateListener {
    void StateChange(String packagename, boolean zipUpdated, boolean manifestUpdated);
}
