/*
 * Holds the ad setting parsed from the store server's reply, read through one getter.
 */
package com.miritix.camera.android.main.bean;

/**
 * The ad settings the store server sends (Gson bean).
 */
public class AdConfigBean {
    /** Seconds in the background after which a return shows the hot-start ad screen. */
    private int hot_start_time;

    public int getHot_start_time() {
        return hot_start_time;
    }
}
