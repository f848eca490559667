/*
 * Maps a material's resource type to the title and content of its notification, and a package name
 * to the category label sent with its events.
 */
package com.miritix.camera.android.recommend;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.store.util.StoreUtil;
import com.sq.magic.camera.R;

/**
 * The words of a recommendation notification, and the category name its events carry.
 */
public class RecommendTextHelper {
    /** {title, content} for a material of that type. */
    public static String[] getTextsByType(ResourceType type) {
        int title;
        int content;
        if (type == ResourceType.FILTER) {
            title = R.string.recommend_filter_title;
            content = R.string.recommend_filter_content;
        } else if (type == ResourceType.NORMAL_STICKER) {
            title = R.string.recommend_sticker_title;
            content = R.string.recommend_sticker_content;
        } else {
            title = R.string.recommend_ar_sticker_title;
            content = R.string.recommend_ar_sticker_content;
        }
        // Index 0 holds the title and index 1 the content, both resolved through the application
        // context.
        return new String[]{CameraApp.getApplication().getString(title), CameraApp.getApplication().getString(content)};
    }

    public static String getCategory(String packageName) {
        // StoreUtil resolves the type from the package name; any type not named below, or null,
        // yields other.
        ResourceType type = StoreUtil.getResourceType(packageName);
        if (type == ResourceType.FILTER) {
            return "filter";
        } else if (type == ResourceType.NORMAL_STICKER) {
            return "sticker";
        } else if (type == ResourceType.AR_STICKER) {
            return "ar_sticker";
        }
        return "other";
    }
}
