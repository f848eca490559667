/*
 * Marker interface with no members; BaseActivity implements it.
 */
package com.miritix.camera.android.base;

public interface Trackable {
}
