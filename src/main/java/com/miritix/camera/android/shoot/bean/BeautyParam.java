/*
 * Holds one beauty-adjustment entry as a display name, an int icon value and an int level.
 * toString formats all three fields, and only the level can change after construction, through
 * setLevel.
 */
package com.miritix.camera.android.shoot.bean;

public class BeautyParam {
    public String name;

    public int icon;

    public int level;

    public BeautyParam(String name, int icon, int level) {
        this.name = name;
        this.icon = icon;
        this.level = level;
    }

    public int getIcon() {
        return icon;
    }

    public int getLevel() {
        return level;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "BeautyParamBean{"
               + "beautyName='"
               + name
               + '\''
               + ", beautyIcon="
               + icon
               + ", beautyLevel="
               + level
               + '}';
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
