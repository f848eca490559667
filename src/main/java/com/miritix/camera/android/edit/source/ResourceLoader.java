/*
 * Builds an Android Resources object from a plugin package file on disk, handing the actual
 * loading to FilterPluginLoader with the application context.
 */
package com.miritix.camera.android.edit.source;

import android.content.res.Resources;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.edit.filter.utils.FilterPluginLoader;

import java.io.File;

public class ResourceLoader {

    /**
     * 加载资源
     *
     * @param dexPath APK包路径
     * @return {@link Resources}对象
     */
    public static Resources loadResources(String dexPath) {
        File dexPathFile = new File(dexPath);
        // A missing file returns null rather than throwing; StickerTheme and TextTemplate then
        // reach their Throwable catch and mark themselves failed.
        if (!dexPathFile.exists()) {
            return null;
        }
        Resources resources = FilterPluginLoader.loadResources(CameraApp.getApplication(), dexPath);
        return resources;
    }
}
