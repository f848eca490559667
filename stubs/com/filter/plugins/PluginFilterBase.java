package com.filter.plugins;

import com.miritix.camera.android.filter.core.GPUImageFilter;

/**
 * Shared part of the filter plugins' stand-ins (each plugin's PluginFilter ships as dex code in
 * its APK, which can't load on the JVM, so FilterPluginLoader's class loader finds the stand-in on
 * the class path; the plugins' GL shaders are not rebuilt here). A pass-through filter that takes
 * an intensity, as the camera's and the editor's filter panels expect of a plugin.
 */
public abstract class PluginFilterBase extends GPUImageFilter {
    @Override
    public boolean isSupportIntensity() {
        return true;
    }
}
