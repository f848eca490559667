package com.miritix.camera.android.shoot.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.sq.magic.camera.R;

/**
 * The camera's settings row: touch-to-shoot, grid, timer and flash, each an icon over its name
 * (ids setting_*_iv / setting_*_tv, wired by the camera page).
 */
public class CameraSettingView extends LinearLayout {

    public CameraSettingView(Context context) {
        this(context, null);
    }

    public CameraSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        if (findViewById(R.id.setting_touch_iv) == null) {
            LayoutInflater.from(getContext()).inflate(R.layout.camera_setting_view, this, true);
        }
    }
}
