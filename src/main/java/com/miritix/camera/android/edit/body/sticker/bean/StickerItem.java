/*
 * Holds one sticker's display name and the file name, path and Resources that the adapter passes
 * to the cache manager to key and load its thumbnail.
 */
package com.miritix.camera.android.edit.body.sticker.bean;

import android.content.res.Resources;

public class StickerItem {


    public String name;
    public String fileName;
    public String path;
    public Resources resources;

    public StickerItem(String name, String fileName, String path, Resources resources) {
        this.name = name;
        this.fileName = fileName;
        this.path = path;
        this.resources = resources;
    }

    public String getFileName() {
        return fileName;
    }

    public String getPath() {
        return path;
    }

    public Resources getResources() {
        return resources;
    }

    public String getName() {
        return name;
    }
}
