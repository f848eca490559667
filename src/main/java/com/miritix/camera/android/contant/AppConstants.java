/*
 * Holds process-wide static paths and flags shared across screens: storage directories are
 * computed from Environment once at class load, while the mode flags and the selected-photo list
 * are mutable, start as false or null, and are read and written by whichever code uses them.
 */
package com.miritix.camera.android.contant;

import android.os.Environment;

import com.miritix.camera.android.image.source.PhotoSourceBean;

import java.io.File;
import java.util.ArrayList;

public class AppConstants {


    public static boolean isLoadingPhotos;

    public static final String dcimPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();

    /**
     * Resolves to the public DCIM directory with an A+Camera subfolder, e.g. <dcim>/A+Camera.
     */
    public static final String appPhotoPath = dcimPath + File.separator + "A+Camera";

    /**
     * Uses the external storage root only when its state is MEDIA_MOUNTED and otherwise falls back
     * to the fixed /sdcard path; the trailing separator lets a file name be appended directly.
     */
    public static final String cameraRootPath = (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED) ? Environment.getExternalStorageDirectory().getAbsolutePath() : "/sdcard")
            + File.separator + "AplusCamera1" + File.separator;  // 根目录



    /**
     * 模式1
     */
    public static int modeOne = 1;

    /**
     * 模式2
     */
    public static int modeTwo = 2;

    /**
     * These flags default to false and, being static, keep their value across screens until
     * something resets them.
     */
    public static boolean isEditMode;

    public static boolean isSelectMode;

    public static boolean isMultiSelect;

    /**
     * Selected photos
     */
    public static ArrayList<PhotoSourceBean> selectedPhotos;

    static {
        // Camera photos path
        String cameraPhotosPath = Environment.getExternalStorageDirectory() + "/DCIM/Camera";
    }

}
