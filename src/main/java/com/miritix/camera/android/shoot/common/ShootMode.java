package com.miritix.camera.android.shoot.common;

/**
 * Declaration order fixes ordinal values, so reordering changes ordinal().
 */
public enum ShootMode {
    /**视频直播*/
    LIVE,
    /**拍照模式*/
    PHOTO,
    /**录像模式*/
    VIDEO,
    /**动态壁纸模式*/
    LIVEWALLPAPER,
}
