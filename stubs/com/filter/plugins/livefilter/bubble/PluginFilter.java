package com.filter.plugins.livefilter.bubble;

import android.content.Context;
import android.content.res.Resources;

import com.filter.plugins.livefilter.LivePluginFilterBase;

/**
 * Stand-in for the PluginFilter class of the bubble live-effect plugin (in the app's assets): its
 * dex code in the plugin's APK can't load on the JVM, so FilterPluginLoader's class loader finds
 * this class on the class path. Pass-through; see LivePluginFilterBase.
 */
public class PluginFilter extends LivePluginFilterBase {
    public PluginFilter(Context context, Resources resources) {
    }
}
