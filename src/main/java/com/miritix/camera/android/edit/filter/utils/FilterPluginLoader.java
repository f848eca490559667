/*
 * Loads filter plugins that ship as separate APK files. A Resources object is built over the APK
 * through reflection on AssetManager, and a DexClassLoader is built over the same file. The class
 * pkg + ".PluginFilter" is then created with the host Context and that Resources. Each step
 * catches its failure and returns null, so callers must null-check. Nothing is cached: every call
 * creates a fresh loader and fresh resources.
 */
package com.miritix.camera.android.edit.filter.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.miritix.camera.android.filter.core.GPUImageFilter;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class FilterPluginLoader {

    /**
     * 返回与插件dex创建的类加载器
     *
     * @param dexpath 插件路径
     */
    public static DexClassLoader loadDexClassLoader(Context context, String dexpath) {
        // Native libraries resolve from the host app's library directory; on SDK 8 and below the
        // path is instead built from the package name.
        ApplicationInfo info = context.getApplicationInfo();
        String PLUGIN_INSTALL_DIR_LIB;
        if (Build.VERSION.SDK_INT > 8) {
            PLUGIN_INSTALL_DIR_LIB = info.nativeLibraryDir;
        } else {
            PLUGIN_INSTALL_DIR_LIB = "/data/data/" + info.packageName + "/lib/";
        }
        DexClassLoader dexClassLoader = null;
        try {
            // Optimised dex goes to a private app directory. The host class loader is the parent,
            // so GPUImageFilter resolves to the host's class, which is what lets the cast in
            // loadFilter succeed.
            File dexOutputDir = context.getDir("cache", Context.MODE_PRIVATE);
            dexClassLoader = new DexClassLoader(dexpath,
                    dexOutputDir.getAbsolutePath(), PLUGIN_INSTALL_DIR_LIB,
                    context.getClassLoader());
        } catch (Throwable e) {
        }
        return dexClassLoader;
    }

    /**
     * 返回插件apk的Resources，失败时返回null
     */
    public static Resources loadResources(Context context, String apkPath) {
        try {
            // Reflection is needed because addAssetPath is not public SDK API; the new
            // AssetManager holds only the plugin APK.
            Class<?> assetManager = Class.forName("android.content.res.AssetManager");
            // 创建AssetManager
            Object assetManagerInstance = assetManager.newInstance();
            // 加载APK到assetManager中
            Method addAssetPath = assetManager.getDeclaredMethod("addAssetPath", String.class);
            addAssetPath.invoke(assetManagerInstance, apkPath);

            Class<Resources> resources = Resources.class;
            Resources rs = context.getResources();
            // 创建插件的Resources
            Constructor<Resources> constructor = resources.getConstructor(assetManager, rs.getDisplayMetrics().getClass(), rs.getConfiguration().getClass());
            return constructor.newInstance(assetManagerInstance, rs.getDisplayMetrics(), rs.getConfiguration());
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * 通过插件路径以及应用包名，拿到插件中的滤镜图标，拿不到时返回null
     */
    public static Drawable loadDrawable(Context ctx, String apkPath, String pkg) {
        Drawable drawable = null;
        Resources res = loadResources(ctx, apkPath);
        if (res == null) {
            return drawable;
        }
        try {
            // Looks up the drawable named filter_icon in package pkg. A missing resource gives id
            // 0, its lookup throws, and the catch leaves null.
            drawable = res.getDrawable(res.getIdentifier("filter_icon", "drawable", pkg));
        } catch (Throwable ignored) {
        }
        return drawable;
    }


    /**
     * 滤镜是否支持强度调节，滤镜为null时不支持
     */
    public static boolean supportsIntensity(GPUImageFilter filter) {
        if (filter == null) {
            return false;
        }
        return filter.isSupportIntensity();
    }

    /**
     * 通过插件apk路径和类名，拿到plugin里的滤镜对象。
     */
    public static GPUImageFilter loadFilter(Context ctx, String apkPath, String pkg) {
        // Resources and the class loader are both built from apkPath; if either fails, null is
        // returned before any class is loaded.
        Resources res = loadResources(ctx, apkPath);
        if (res == null) {
            return null;
        }

        DexClassLoader dexClassLoader = loadDexClassLoader(ctx, apkPath);
        if (dexClassLoader == null) {
            return null;
        }

        GPUImageFilter filter;
        try {
            String filterName = pkg + ".PluginFilter"; //插件类名写死了
            Class<?> filterClass = dexClassLoader.loadClass(filterName);
            // The plugin class must extend GPUImageFilter and have a public (Context, Resources)
            // constructor; otherwise the failure is printed and null is returned.
            Constructor<?> constructor = filterClass.getConstructor(Context.class, Resources.class);
            filter = (GPUImageFilter) constructor.newInstance(ctx, res);
        } catch (Throwable tr) {
            tr.printStackTrace();
            filter = null;
        }
        return filter;
    }


}
