/*
 * Exposes a single fixed flag: isEnabled has no state and returns false.
 */
package com.miritix.camera.android.flavor;

public class FlavorConfig {
    public static boolean isEnabled() {
        return false;
    }
}
