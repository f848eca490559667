package com.miritix.camera.android.edit.beauty.hair.utils;

/**
 * Background alpha and foreground offset arrive together in one callback.
 */
public interface HairPositionListener {
    /**
     * 前景位置发生变化的回调
     * @param backgroundAlpha 背景透明度
     * @param translateY 前景移动值
     */
    void onPositionChanged(int backgroundAlpha, int translateY);
}
