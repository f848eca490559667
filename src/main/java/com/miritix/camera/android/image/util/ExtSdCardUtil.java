/*
 * Gives access to files on a removable SD card through the Storage Access Framework, using a tree
 * Uri saved in default shared preferences. hasSdCardPermission checks that the saved Uri is still
 * among the persisted grants with read and write access. buildDocumentFile maps a plain file path
 * under the second storage root onto a document inside that tree. deleteFile chains these steps:
 * permission check, saved Uri, document lookup, then delete.
 */
package com.miritix.camera.android.image.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.support.v4.provider.DocumentFile;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.util.FileUtils;

import java.io.File;
import java.util.List;

/**
 * 外部媒体权限
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ExtSdCardUtil {
    /**
     * Computed once, when the class is loaded.
     */
    public static final String dcimPath = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DCIM).getAbsolutePath();

    static {
        String kitkatCameraFilePath = dcimPath
                + File.separator + "Camera";
        Environment
                .getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * Returns null when no Uri is stored under the preference key, and also when reading or
     * parsing throws, because every Throwable is swallowed.
     */
    public static Uri getSdCardUri() {
        String uriStr = "";
        Uri extSdCardUri = null;
        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(CameraApp.getApplication());
            uriStr = sharedPreferences.getString("pref_saved_ext_sdcard_uri", null);
            if (uriStr != null) {
                extSdCardUri = Uri.parse(uriStr);
            }
        } catch (Throwable e) {
        }
        return extSdCardUri;
    }

    /**
     * True only if a persisted grant has exactly the saved Uri and allows both reading and
     * writing; a grant with only one of these counts as no permission.
     */
    public static boolean hasSdCardPermission() {
        boolean hasSdPermission = false;
        Uri extSdCardUri = getSdCardUri();
        if (extSdCardUri != null) {
            List<UriPermission> list = CameraApp.getApplication().getContentResolver().getPersistedUriPermissions();
            if (list != null && list.size() > 0) {
                UriPermission permission;
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    permission = list.get(i);
                    if (extSdCardUri.equals(permission.getUri()) && permission.isReadPermission() && permission.isWritePermission()) {
                        hasSdPermission = true;
                        break;
                    }
                }
            }
        }
        return hasSdPermission;
    }

    /**
     * Returns null for a null tree Uri; otherwise gets the document id of the tree's root
     * document.
     */
    public static String getTreeDocumentId(Context context, Uri treeUri) {
        String id = null;
        if (treeUri != null) {
            DocumentFile documentFile = DocumentFile.fromTreeUri(context, treeUri);
            id = DocumentsContract.getDocumentId(documentFile.getUri());
        }

        return id;
    }

    /**
     * Returns null without a tree Uri, or when fewer than two storage paths are reported.
     */
    public static DocumentFile buildDocumentFile(Context context, String path, Uri treeUri) {
        if (treeUri == null)
            return null;

        DocumentFile document = null;
        List<String> path_list= FileUtils.getStoragePaths(context);
        if (path_list == null || path_list.size() < 2)
            return null;

        // 路径相对于第二个存储根目录
        int startPos = path_list.get(1).length() + 1;
        // The path must begin with the second root plus one separator, or the substring is wrong
        // or throws StringIndexOutOfBoundsException. For root "/mnt/sd" (length 7), startPos is 8,
        // and "/mnt/sd/DCIM/a.jpg" gives "DCIM/a.jpg".
        String relativePath = path.substring(startPos, path.length());
        String treeId = getTreeDocumentId(context, treeUri);
        // The relative path is appended to the tree's document id with no separator added between
        // them.
        String documentPath = treeId + relativePath;
        Uri documentUri = DocumentsContract.buildDocumentUriUsingTree(treeUri, documentPath);
        // fromSingleUri does not check that the document exists, so callers test exists()
        // themselves.
        document = DocumentFile.fromSingleUri(context, documentUri);

        return document;
    }

    // 是否是外部存储的文件。（是返回true,否则返回false）。此处ExternalStorageDirectory为sd卡下面的根目录。
    public static boolean isOutsideExternalStorage(String filePath) {
        String externalSdCardPathTmp = Environment.getExternalStorageDirectory().getAbsolutePath();
        // A plain string prefix test with no path normalisation.
        return !filePath.startsWith(externalSdCardPathTmp);
    }

    //删除SD卡上的文件
    public static boolean deleteFile(Context context, String path) {
        if (hasSdCardPermission()) {
            DocumentFile documentFile = buildDocumentFile(context, path, getSdCardUri());
            if (documentFile != null) {
                if (documentFile.exists())
                    return documentFile.delete();
                else
                    return true;
            }
        }
        return false;
    }
}
