/*
 * Identifies a sticker by display name and package name, optionally carrying the Resources it is
 * loaded from. It round-trips through a Gson LinkedTreeMap under the keys mName and mPackageName;
 * that form drops the Resources, which setResources can put back.
 */
package com.miritix.camera.android.edit.source.sticker;

import android.content.res.Resources;

import com.google.gson.internal.LinkedTreeMap;

public class StickerPackage {
    public String name;
    public String packageName;
    public Resources resources;

    public StickerPackage(String name, String packageName, Resources resources) {
        this.name = name;
        this.packageName = packageName;
        this.resources = resources;
    }

    public StickerPackage(String name, String packageName) {
        this.name = name;
        this.packageName = packageName;
    }

    /**
     * Keys missing from the map leave the matching fields null, and Resources stay null.
     */
    public StickerPackage(LinkedTreeMap map) {
        this.name = (String) map.get("mName");
        this.packageName = (String) map.get("mPackageName");
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public Resources getResources() {
        return resources;
    }

    public LinkedTreeMap<String, String> toMap () {
        LinkedTreeMap<String, String> map = new LinkedTreeMap<>();
        map.put("mName", name);
        map.put("mPackageName", packageName);
        return map;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj == null){
            return false;
        }
        if(obj instanceof StickerPackage){
            StickerPackage p = (StickerPackage) obj;
            // Equality needs both names non-null and matching, and ignores Resources; an instance
            // whose name or package name is null equals nothing.
            return name != null && name.equals(p.getName()) && packageName != null && packageName.equals(p.getPackageName());
        }

        return false;
    }

    public void setResources(Resources resources) {
        this.resources = resources;
    }
}
