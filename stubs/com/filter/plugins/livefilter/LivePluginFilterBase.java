package com.filter.plugins.livefilter;

import com.filter.plugins.PluginFilterBase;
import com.miritix.camera.android.filter.utils.ILiveFilter;

/**
 * Shared part of the live-effect plugins' stand-ins (the effect's dex code can't load on the JVM;
 * see PluginFilterBase). A pass-through filter with an intensity and an animation speed, as the
 * live wallpaper screens and the wallpaper service expect of a live effect.
 */
public abstract class LivePluginFilterBase extends PluginFilterBase implements ILiveFilter {
    private int speed = 50;

    @Override
    public int getLiveSpeed() {
        return speed;
    }

    @Override
    public void setLiveSpeed(int speed) {
        this.speed = speed;
    }
}
