package com.miritix.camera.android.main.bean;

/**
 * Ad settings from the store server (Gson bean): seconds in the background before the hot-start
 * ad screen shows.
 */
public class AdConfigBean {
    private int hot_start_time;

    public int getHot_start_time() {
        return hot_start_time;
    }
}
