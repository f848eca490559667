package com.filter.plugins.rainbow;

import android.content.Context;
import android.content.res.Resources;

import com.filter.plugins.PluginFilterBase;

/**
 * Stand-in for the PluginFilter class of the rainbow filter plugin (in the app's assets): its dex
 * code in the plugin's APK can't load on the JVM, so FilterPluginLoader's class loader finds this
 * class on the class path. Pass-through; see PluginFilterBase.
 */
public class PluginFilter extends PluginFilterBase {
    public PluginFilter(Context context, Resources resources) {
    }
}
