/*
 * Builds send intents for photos and videos and starts them either at a named app or through the
 * system chooser. imageIntent makes the single-item intent with read permission granted on the
 * URI, and isInstalled decides whether a named package can be targeted; the public methods differ
 * in when the chooser appears and what a missing package does.
 */
package com.miritix.camera.android.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Sharing photos and videos to other apps.
 */
public class ShareUtil {
    public static void shareImage(Activity activity, Uri uri) {
        activity.startActivity(Intent.createChooser(imageIntent(uri, true), null));
    }

    /** Sends straight to the given app's screen; false when that app is not installed. */
    public static boolean shareViaIntent(Activity activity, String pkg, String cls, Uri uri, boolean isImage) {
        if (!isInstalled(activity, pkg)) {
            return false;
        }
        Intent intent = imageIntent(uri, isImage);
        // With no class name the intent is limited to the package and the system picks its
        // matching activity; with one it targets that exact component.
        if (TextUtils.isEmpty(cls)) {
            intent.setPackage(pkg);
        } else {
            intent.setComponent(new ComponentName(pkg, cls));
        }
        activity.startActivity(intent);
        return true;
    }

    /**
     * Opens the chooser, limited to the given app when one is named; false when that app is not
     * installed.
     */
    public static boolean shareViaChooser(Activity activity, String pkg, String cls, Uri uri, boolean isImage) {
        Intent intent = imageIntent(uri, isImage);
        // An empty package leaves the chooser open to every app, so false comes back only when a
        // named package is missing.
        if (!TextUtils.isEmpty(pkg)) {
            if (!isInstalled(activity, pkg)) {
                return false;
            }
            intent.setPackage(pkg);
        }
        activity.startActivity(Intent.createChooser(intent, null));
        return true;
    }

    /**
     * Shares the files, to the named app when it is installed, else through the chooser. The type
     * follows the counts: photos only, videos only, or both.
     */
    public static void shareFiles(Activity activity, String pkg, String cls, ArrayList<Uri> uris, int photoCount, int videoCount) {
        Intent intent;
        // One URI goes as a single EXTRA_STREAM with ACTION_SEND; more go as a list with
        // ACTION_SEND_MULTIPLE, and an empty list also takes that branch.
        if (uris.size() == 1) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        intent.setType(videoCount == 0 ? "image/*" : photoCount == 0 ? "video/*" : "*/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Unlike shareViaChooser, a missing or empty package does not fail here but falls back to
        // the chooser.
        if (isInstalled(activity, pkg)) {
            if (TextUtils.isEmpty(cls)) {
                intent.setPackage(pkg);
            } else {
                intent.setComponent(new ComponentName(pkg, cls));
            }
            activity.startActivity(intent);
        } else {
            activity.startActivity(Intent.createChooser(intent, null));
        }
    }

    private static Intent imageIntent(Uri uri, boolean isImage) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(isImage ? "image/*" : "video/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    private static boolean isInstalled(Activity activity, String pkg) {
        // An empty name counts as not installed, so shareViaIntent returns false for it and
        // shareFiles uses the chooser.
        if (TextUtils.isEmpty(pkg)) {
            return false;
        }
        try {
            activity.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
