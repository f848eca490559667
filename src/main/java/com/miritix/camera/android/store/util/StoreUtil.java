/*
 * Maps resource packages to a ResourceType by the start of their name, and ends a store screen by
 * returning the chosen package to the activity that started it. The applyResource overloads and
 * openStore all lead to the three-argument applyResource, which fills the result Intent and
 * finishes the activity. applyStoreResource first looks up the store type in ResourceDatabase.
 * openStoreItem instead launches the store activity with an EntranceType chosen from the package's
 * type. EntranceType's checks turn an entrance into the store's tab and full-screen choices.
 */
package com.miritix.camera.android.store.util;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.database.ResourceDatabase;
import com.miritix.camera.android.database.type.StoreTypeBean;
import com.miritix.camera.android.edit.base.ResourceType;

import java.util.List;

/**
 * Store helpers: the resource type a package belongs to, and handing a chosen resource back to
 * the screen that opened the store (result extras res_package_name, res_type and
 * extra_res_store_type_bean, read by IntentExtras).
 */
public class StoreUtil {

    /**
     * By package prefix, as ResourceInistallBaseActivity tells installed packages apart; null for
     * any other name.
     */
    public static ResourceType getResourceType(String packageName) {
        // Null and empty names return null before the prefix checks.
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        // This is a prefix match, so any package whose name begins with one of these strings
        // counts. The two sticker prefixes do not overlap, because they differ right after
        // "android.".
        if (packageName.startsWith("com.miritix.camera.android.sticker")) {
            return ResourceType.NORMAL_STICKER;
        } else if (packageName.startsWith("com.filter.plugins")) {
            return ResourceType.FILTER;
        } else if (packageName.startsWith("com.miritix.camera.android.arsticker")) {
            return ResourceType.AR_STICKER;
        }
        return null;
    }

    /**
     * Returns the resource to the caller of the activity and finishes it.
     */
    public static void applyResource(Activity activity, String packageName, StoreTypeBean typeBean) {
        // The caller reads these extras back. res_type is left out for an unknown package, and the
        // bean is left out when none is given, so the caller must treat both as optional.
        Intent data = new Intent();
        data.putExtra("res_package_name", packageName);
        ResourceType type = getResourceType(packageName);
        if (type != null) {
            data.putExtra("res_type", type.getValue());
        }
        if (typeBean != null) {
            data.putExtra("extra_res_store_type_bean", typeBean);
        }
        // The result must be set before finish, or the caller will not receive it.
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }

    public static void applyResource(Activity activity, int entrance, String packageName) {
        applyResource(activity, packageName, null);
    }

    public static void applyResource(Activity activity, int entrance, String packageName, int styleId,
                                     StoreTypeBean typeBean) {
        applyResource(activity, packageName, typeBean);
    }

    /**
     * From a store tab: the store type is looked up by its server id and the package's type.
     */
    public static void applyStoreResource(Activity activity, int entrance, String packageName, int typeServerId) {
        // typeBean stays null when the package type is unknown, and then no lookup is made.
        StoreTypeBean typeBean = null;
        ResourceType type = getResourceType(packageName);
        if (type != null) {
            // The query runs synchronously. With several matches the first is used; with none, the
            // resource is returned without a store type.
            List<StoreTypeBean> types = ResourceDatabase.getInstance(CameraApp.getApplication()).storeTypeDao()
                    .queryByServerIdAndResType(typeServerId, type);
            if (types != null && !types.isEmpty()) {
                typeBean = types.get(0);
            }
        }
        applyResource(activity, packageName, typeBean);
    }

    /**
     * From the local resource screen: a tapped resource goes back to the store, which hands it on.
     */
    public static void openStore(Activity activity, int entrance, String packageName) {
        applyResource(activity, packageName, null);
    }

    public static void openStore(Activity activity, int entrance, int styleId, String packageName) {
        applyResource(activity, packageName, null);
    }

    /**
     * From the home feed when the direct apply is off: opens the store at the item's kind.
     */
    public static void openStoreItem(Activity activity, String packageName) {
        ResourceType type = getResourceType(packageName);
        // A package of unknown type opens the store at HOME.
        int entrance = EntranceType.HOME;
        if (type == ResourceType.AR_STICKER) {
            entrance = EntranceType.CAMERA_AR;
        } else if (type == ResourceType.NORMAL_STICKER) {
            entrance = EntranceType.EDIT_STICKER;
        } else if (type == ResourceType.FILTER) {
            entrance = EntranceType.EDIT_FILTER;
        }
        Intent intent = new Intent();
        // The store activity is named by class inside this app's own package, so no intent filter
        // is needed to reach it.
        intent.setClassName(activity, "com.miritix.camera.android.store.StoreActvity");
        intent.putExtra("extra_entrance", entrance);
        activity.startActivity(intent);
    }

    /**
     * Where the store was opened from: it decides which tabs show.
     */
    public static class EntranceType {
        /**
         * These values travel as the extra_entrance Intent extra. openStoreItem only produces
         * HOME, CAMERA_AR, EDIT_STICKER and EDIT_FILTER.
         */
        public static final int HOME = 1;
        public static final int EDIT_FILTER = 2;
        public static final int EDIT_STICKER = 3;
        public static final int CAMERA_AR = 4;
        public static final int CAMERA_FILTER = 5;
        public static final int COLLAGE_FILTER = 6;

        public static boolean isArSticker(int entrance) {
            return entrance == CAMERA_AR;
        }

        public static boolean isSticker(int entrance) {
            return entrance == EDIT_STICKER;
        }

        public static boolean isFilter(int entrance) {
            // Three different entrances count as filter entrances.
            return entrance == EDIT_FILTER || entrance == CAMERA_FILTER || entrance == COLLAGE_FILTER;
        }

        /**
         * Home feed items apply at once instead of opening the store.
         */
        public static boolean isDetailEnabled(int entrance) {
            return entrance == HOME;
        }

        /**
         * Home and the camera hide the system bars.
         */
        public static boolean isFullScreen(int entrance) {
            return entrance == HOME || entrance == CAMERA_AR || entrance == CAMERA_FILTER;
        }
    }
}
