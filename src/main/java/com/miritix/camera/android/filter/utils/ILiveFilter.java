/*
 * Only carries the speed number; what a filter does with it is left to each implementor.
 */
package com.miritix.camera.android.filter.utils;

/**
 * A live-wallpaper effect with an animation speed (implemented by the plugin filters).
 */
public interface ILiveFilter {
    int getLiveSpeed();

    void setLiveSpeed(int speed);
}
