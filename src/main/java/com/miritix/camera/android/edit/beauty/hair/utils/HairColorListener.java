/*
 * Callback interface through which a color picker reports the HairColor that was chosen.
 */
package com.miritix.camera.android.edit.beauty.hair.utils;

import com.miritix.camera.android.edit.beauty.hair.bean.HairColor;

public interface HairColorListener {
    /**
     * 颜色选择回调
     * @param hairColor 选择的颜色
     */
    void onHairColorSelected(HairColor hairColor);
}
