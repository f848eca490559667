/*
 * Computes shared storage paths once, when the class is first loaded: the external storage root, a
 * temporary folder under it, and the DCIM folders used for photos and videos. A static block picks
 * the photo and video folders from build strings and then creates both directories.
 */
package com.miritix.camera.android.shoot.common;

import android.os.Build;
import android.os.Environment;

import com.miritix.camera.android.util.ScreenUtil;
import com.miritix.camera.faceunity.utils.BitmapSaver;

import java.io.File;
import java.util.regex.Pattern;

/**
 * 视频存储路径
 */
@SuppressWarnings("deprecation")
public class StoragePaths {
    /**
     * Screen size is copied from ScreenUtil at class load, so later changes there are not seen
     * here.
     */
    public static int defaultWidth = ScreenUtil.screenWidth;
    public static int defaultHeight = ScreenUtil.screenHeight;
    /**
     * 默认SD卡根路径
     */
    public static final String rootDir = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator;

    /**
     * Same path as tempDirPath but without the trailing separator.
     */
    public static final String tempDir = rootDir + "AplusCamera1" + File.separator + "temp";

    /**
     * 临时文件路径
     */
    public static final String tempDirPath =
            rootDir + "AplusCamera1" + File.separator + "temp" + File.separator;

    public static final String dcimDir =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath();

    public static String cameraDir;

    public static String videoDir;

    static {
        String baseDir = rootDir + "AplusCamera1" + File.separator;
        String publicDir = Environment.getExternalStoragePublicDirectory("") + File.separator
                     + "AplusCamera1" + File.separator
                     + "AplusCamera" + File.separator;

        // The first branch matches a substring in the build fingerprint or manufacturer, or a
        // case-insensitive find in the display string. It gives videos their own DCIM/Video
        // folder. Both other branches put videos in DCIM/Camera with the photos.
        if (Build.FINGERPRINT.contains("Flyme") || Pattern.compile("Flyme", Pattern.CASE_INSENSITIVE)
                .matcher(Build.DISPLAY).find() || Build.MANUFACTURER.contains("Meizu") || Build.MANUFACTURER
                .contains("MeiZu")) {
            cameraDir = dcimDir + File.separator + "Camera" + File.separator;
            videoDir = dcimDir + File.separator + "Video" + File.separator;
        } else if (Build.FINGERPRINT.contains("vivo") || Pattern.compile("vivo", Pattern.CASE_INSENSITIVE)
                .matcher(Build.DISPLAY).find() || Build.MANUFACTURER.contains("vivo") || Build.MANUFACTURER
                .contains("vivo")) {
            cameraDir = dcimDir + File.separator + "Camera" + File.separator;
            videoDir = cameraDir;
        } else {
            cameraDir = dcimDir + File.separator + "Camera" + File.separator;
            videoDir = cameraDir;
        }
        BitmapSaver.createDirectory(videoDir);
        BitmapSaver.createDirectory(cameraDir);
    }
}
