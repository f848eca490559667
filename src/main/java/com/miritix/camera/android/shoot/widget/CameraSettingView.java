/*
 * A horizontal LinearLayout that only groups the setting icons so they can be shown and hidden
 * together; it adds no behaviour of its own.
 */
package com.miritix.camera.android.shoot.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The camera's settings row, shown and hidden as one: touch-to-shoot, grid, timer and flash,
 * each an icon with its name (ids setting_*_iv / setting_*_tv in the camera page's layout, wired
 * by the page).
 */
public class CameraSettingView extends LinearLayout {

    public CameraSettingView(Context context) {
        this(context, null);
    }

    public CameraSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }
}
