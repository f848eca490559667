/*
 * Holds one hair color choice: an icon resource id and a packed color int, both public and
 * reassignable.
 */
package com.miritix.camera.android.edit.beauty.hair.bean;

public class HairColor {
    public HairColor(int iconRes, int color) {
        this.iconRes = iconRes;
        this.color = color;
    }

    public int iconRes;
    public int color;

    public int getColor() {

        return color;
    }

    public int getIconRes() {
        return iconRes;
    }
}
