/*
 * Loads a sticker plugin's Resources from its zip path and reads the sticker names, tab label,
 * icon name and logo list from them, each looked up by name in the plugin's package. Any failure
 * during loading leaves the theme marked failed, with empty values and the application's own
 * Resources. fromRecord converts that failed state into null.
 */
package com.miritix.camera.android.edit.source.sticker;

import android.content.res.Resources;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.database.sticker.StickerEntity;
import com.miritix.camera.android.edit.source.ResourceLoader;

public class StickerTheme {

    public Resources resources;

    public String[] names;
    public String tabName;
    public String iconName;
    public String[] logos;

    public boolean failed;

    public StickerTheme(String pluginName, String zipPath) {
        try {
            resources = ResourceLoader.loadResources(zipPath);
            // getIdentifier returns 0 for a missing entry, and reading id 0 throws, so the
            // sticker_names array and the sticker_tab string are required while the icon and the
            // logos are optional.
            names = resources.getStringArray(resources.getIdentifier("sticker_names", "array", pluginName));
            tabName = resources.getString(resources.getIdentifier("sticker_tab", "string", pluginName));
            int iconResId = resources.getIdentifier("sticker_icon", "string", pluginName);
            if (iconResId == 0) {
                iconName = tabName;
            } else {
                iconName = resources.getString(iconResId);
            }
            int logosResId = resources.getIdentifier("sticker_logos", "array", pluginName);
            if (logosResId != 0) {
                logos = resources.getStringArray(logosResId);
            } else {
                logos = new String[0];
            }
            failed = false;
        } catch (Throwable e) {
            e.printStackTrace();
            // Substitutes the app's Resources, empty arrays and empty strings so no getter returns
            // null for a failed theme.
            resources = CameraApp.getApplication().getResources();
            names = new String[0];
            logos = new String[0];
            tabName = "";
            iconName = "";
            failed = true;
        }
    }

    public static StickerTheme fromRecord(StickerEntity entity) {
        StickerTheme theme = new StickerTheme(entity.getPackageName(), entity.getZipPath());
        if (theme.isFailed()) {
            return null;
        } else {
            return theme;
        }
    }

    public String getIconName() {
        return iconName;
    }

    public String[] getNames() {
        return names;
    }

    public String[] getLogos() {
        return logos;
    }

    public String getTabName() {
        return tabName;
    }

    public boolean isFailed() {
        return failed;
    }

    public Resources getResources() {
        return resources;
    }
}
