package com.filter.plugins.livefilter.bubble;

import android.content.Context;
import android.content.res.Resources;

import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.filter.utils.ILiveFilter;

/**
 * The bubble preset live effect's filter class as the tests give it: a plugin's dex cannot load on
 * the JVM, so the plugin's class loader finds this class on the class path. A pass-through filter
 * with an intensity and an animation speed, as the live wallpaper screens expect of a live effect.
 */
public class PluginFilter extends GPUImageFilter implements ILiveFilter {
    private int speed = 50;

    public PluginFilter(Context context, Resources resources) {
    }

    @Override
    public boolean isSupportIntensity() {
        return true;
    }

    @Override
    public int getLiveSpeed() {
        return speed;
    }

    @Override
    public void setLiveSpeed(int speed) {
        this.speed = speed;
    }
}
