package com.filter.plugins.galaxy1;

import android.content.Context;
import android.content.res.Resources;

import com.miritix.camera.android.filter.core.GPUImageFilter;

/**
 * The galaxy1 preset plugin's filter class as the tests give it: a plugin's dex cannot load on the
 * JVM, so the plugin's class loader finds this class on the class path. A pass-through filter with
 * an intensity, as the editor's filter panel expects of a plugin.
 */
public class PluginFilter extends GPUImageFilter {
    public PluginFilter(Context context, Resources resources) {
    }

    @Override
    public boolean isSupportIntensity() {
        return true;
    }
}
