/*
 * Static getters and setters over the application's default SharedPreferences, with one string key
 * per setting. Each call fetches the preferences anew through getPreferences, and every setter
 * writes with apply, so later reads in this process see the value at once while the disk write
 * runs in the background. Most flags record whether some resource set finished its setup and read
 * false until set. initMaxTextureSize is the one method that derives a value: it queries OpenGL
 * and caches the result.
 */
package com.miritix.camera.android.preference;

import android.content.SharedPreferences;
import android.opengl.GLES20;
import android.preference.PreferenceManager;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.log.AppLogger;

import java.nio.Buffer;
import java.nio.IntBuffer;

public class PreferenceConfig {
    /**
     * Reads the key that setArStickerInitSuccess writes, so it is false until that setter stores
     * true.
     */
    public static boolean isArStickerInitSuccess() {
        return getPreferences().getBoolean("pre_key_ar_sticker_is_init_success", false);
    }

    /**
     * Writes the key read by isChestStickerInitSuccess; each init flag here has a matching
     * is-getter on the same key.
     */
    public static void setChestStickerInitSuccess(boolean success) {
        getPreferences().edit().putBoolean("pre_key_chest_sticker_is_init_success", success).apply();
    }

    public static void setCutoutInitSuccess(boolean success) {
        getPreferences().edit().putBoolean("pre_key_cutout_is_init_success", success).apply();
    }

    public static void setLiveWallpaperPkgName(String value) {
        getPreferences().edit().putString("pre_key_live_wallpaper_pkgname", value).apply();
    }

    public static boolean isChestStickerInitSuccess() {
        return getPreferences().getBoolean("pre_key_chest_sticker_is_init_success", false);
    }

    public static void setFilterInitSuccess(boolean success) {
        getPreferences().edit().putBoolean("pre_key_filter_is_init_success", success).apply();
    }

    /**
     * Defaults to true, so the expanded state holds until setEditWallpaperSpand stores false.
     */
    public static boolean isEditWallpaperSpand() {
        return getPreferences().getBoolean("pre_key_edit_wallpaper_is_spand", true);
    }

    public static boolean isFemaleAbsStickerInitSuccess() {
        return getPreferences().getBoolean("pre_key_female_abs_sticker_is_init_success", false);
    }

    public static boolean isFilterInitSuccess() {
        return getPreferences().getBoolean("pre_key_filter_is_init_success", false);
    }

    public static void setMaleAbsStickerInitSuccess(boolean success) {
        getPreferences().edit().putBoolean("pre_key_male_abs_sticker_is_init_success", success).apply();
    }

    public static void setStickerInitSuccess(boolean success) {
        getPreferences().edit().putBoolean("pre_key_sticker_is_init_success", success).apply();
    }

    public static boolean isLiveFilterInitSuccess() {
        return getPreferences().getBoolean("pre_key_live_filter_is_init_success", false);
    }

    public static boolean isMaleAbsStickerInitSuccess() {
        return getPreferences().getBoolean("pre_key_male_abs_sticker_is_init_success", false);
    }

    /**
     * Zero means no size was cached yet, because initMaxTextureSize only stores values of 2048 or
     * more.
     */
    public static int getMaxTextureSize() {
        return getPreferences().getInt("max_texture_size", 0);
    }

    /**
     * Defaults to 0.5 until setLiveWallpaperAlphaValue has run.
     */
    public static float getLiveWallpaperAlphaValue() {
        return getPreferences().getFloat("pre_key_live_wallpaper_alpha_value", 0.5f);
    }

    /**
     * Null until setLiveWallpaperPkgName stores a name.
     */
    public static String getLiveWallpaperPkgName() {
        return getPreferences().getString("pre_key_live_wallpaper_pkgname", null);
    }

    /**
     * Defaults to 50 until setLiveWallpaperSpeedValue has run.
     */
    public static float getLiveWallpaperSpeedValue() {
        return getPreferences().getFloat("pre_key_live_wallpaper_speed_value", 50.0f);
    }

    /**
     * Every accessor goes through this, so all keys share the default preferences file of the
     * application that CameraApp.getApplication returns.
     */
    public static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(CameraApp.getApplication());
    }

    public static boolean isStickerInitSuccess() {
        return getPreferences().getBoolean("pre_key_sticker_is_init_success", false);
    }

    public static boolean isTextTempletInitSuccess() {
        return getPreferences().getBoolean("pre_key_text_templet_is_init_success", false);
    }

    public static boolean isTextTypefaceInitSuccess() {
        return getPreferences().getBoolean("pre_key_text_typeface_is_init_success", false);
    }

    /**
     * Runs the GL query only while no size is cached, so once a size is stored, later calls cost
     * one preference read.
     */
    public static void initMaxTextureSize() {
        int maxTextureSize = getMaxTextureSize();
        if (maxTextureSize == 0) {
            try {
                // Allocates one zeroed int to receive the result. glGetIntegerv needs a current GL
                // context on the calling thread, and without one the buffer stays zero.
                IntBuffer buffer = IntBuffer.allocate(1);
                GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, buffer);
                ((Buffer) buffer).position(0);
                // The position was reset to 0 just before this, so get reads the single element
                // that the query wrote.
                maxTextureSize = buffer.get();
                if (AppLogger.isLoggingEnabled()) {
                    AppLogger.logDebugWithTag("PreferenceConfig", "max texture size: " + maxTextureSize);
                }
            } catch (Throwable th) {
            }
            // Only sizes of at least 2048 are cached. A reading of 4096 is stored and later calls
            // skip the query, while 0 or 1024 is dropped and the next call queries again. A
            // swallowed throwable leaves the value as it was first read.
            if (maxTextureSize >= 2048) {
                getPreferences().edit().putInt("max_texture_size", maxTextureSize).apply();
            }
        }
    }

    public static void setEditWallpaperSpand(boolean value) {
        getPreferences().edit().putBoolean("pre_key_edit_wallpaper_is_spand", value).apply();
    }

    public static void setArStickerInitSuccess(boolean success) {
        getPreferences().edit().putBoolean("pre_key_ar_sticker_is_init_success", success).apply();
    }

    public static void setLiveWallpaperSpeedValue(float value) {
        getPreferences().edit().putFloat("pre_key_live_wallpaper_speed_value", value).apply();
    }

    /**
     * Null until setBasicFirstTime stores a value.
     */
    public static String getBasicFirstTime() {
        return getPreferences().getString("basic_first_time", null);
    }

    public static void setFemaleAbsStickerInitSuccess(boolean success) {
        getPreferences().edit().putBoolean("pre_key_female_abs_sticker_is_init_success", success).apply();
    }

    public static boolean isCutoutInitSuccess() {
        return getPreferences().getBoolean("pre_key_cutout_is_init_success", false);
    }

    public static void setFirstEnterCutout(boolean value) {
        getPreferences().edit().putBoolean("pre_key_first_enter_cutout", value).apply();
    }

    public static void setHasShowPhotoSaveCompleteSub(boolean value) {
        getPreferences().edit().putBoolean("pre_key_has_show_photosavecomplete_sub", value).apply();
    }

    public static void setLiveFilterInitSuccess(boolean success) {
        getPreferences().edit().putBoolean("pre_key_live_filter_is_init_success", success).apply();
    }

    /**
     * Defaults to true, so the first-entry state holds until setFirstEnterCutout stores false.
     */
    public static boolean isFirstEnterCutout() {
        return getPreferences().getBoolean("pre_key_first_enter_cutout", true);
    }

    public static boolean isHasShowPhotoSaveCompleteSub() {
        return getPreferences().getBoolean("pre_key_has_show_photosavecomplete_sub", false);
    }

    public static void setGlExtensions(boolean value) {
        getPreferences().edit().putBoolean("pre_key_gl_extensions", value).apply();
    }

    public static void setTextTempletInitSuccess(boolean success) {
        getPreferences().edit().putBoolean("pre_key_text_templet_is_init_success", success).apply();
    }

    public static void setTextTypefaceInitSuccess(boolean success) {
        getPreferences().edit().putBoolean("pre_key_text_typeface_is_init_success", success).apply();
    }

    public static void setBasicFirstTime(String value) {
        getPreferences().edit().putString("basic_first_time", value).apply();
    }

    /**
     * Defaults to an empty string rather than null, unlike getBasicFirstTime.
     */
    public static String getBasicFileNewJson() {
        return getPreferences().getString("basic_file_new_json", "");
    }

    public static void setLiveWallpaperAlphaValue(float value) {
        getPreferences().edit().putFloat("pre_key_live_wallpaper_alpha_value", value).apply();
    }

    public static void setBasicFileNewJson(String value) {
        getPreferences().edit().putString("basic_file_new_json", value).apply();
    }

    public static void setBasicFileVer(String value) {
        getPreferences().edit().putString("basic_file_ver", value).apply();
    }

    /**
     * Defaults to the string "0" until setBasicFileVer stores a version.
     */
    public static String getBasicFileVer() {
        return getPreferences().getString("basic_file_ver", "0");
    }
}
