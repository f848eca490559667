/*
 * Holds the preset live filters as a static list and icon map, filled once by the static block,
 * and seeds the live filter table from them. loadLiveFilters matches each preset to the
 * liveFilter/ asset of the same package name and stores that path on the shared bean. It then
 * writes the whole list and reports the init as finished. Because the beans are shared, every
 * reader of liveFilters sees the paths set here.
 */
package com.miritix.camera.android.database.livefilter;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.contant.AppConstants;
import com.miritix.camera.android.database.AssetResourceManager;
import com.miritix.camera.android.database.ResourceDatabase;
import com.miritix.camera.android.database.ResourceInitManager;
import com.miritix.camera.android.database.StringPair;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.preference.PreferenceConfig;
import com.sq.magic.camera.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The preset live filters (wallpaper effects): their rows, written from the assets' liveFilter/
 * plugins on first start, and the bundled icon of each package.
 */
public class FilterResources {
    public static final String ORIGINAL = "com.filter.plugins.livefilter.original";

    /**
     * Shared and mutable: loadLiveFilters changes its beans in place and passes this list object
     * itself to the DAO.
     */
    public static final List<LiveFilterBean> liveFilters = new ArrayList<>();

    /**
     * Package name to drawable id; the three names are the ones the dialogs and the wallpaper
     * screen read.
     */
    public static final Map<String, Integer> liveFilterIcons = new HashMap<>();
    /**
     * Both names refer to the same map object as liveFilterIcons, so a put through any of the
     * three names shows through the others.
     */
    public static final Map<String, Integer> resourceMap = liveFilterIcons;
    public static final Map<String, Integer> resIds = liveFilterIcons;

    static {
        liveFilters.add(new LiveFilterBean(ORIGINAL, "original", AppConstants.modeOne, 0, false, false,
                ResourceType.LIVEFILTER));
        liveFilters.add(new LiveFilterBean("com.filter.plugins.livefilter.snow", "Snow", AppConstants.modeOne, 1,
                false, false, ResourceType.LIVEFILTER));
        liveFilters.add(new LiveFilterBean("com.filter.plugins.livefilter.bubble", "Bubble", AppConstants.modeOne, 2,
                true, false, ResourceType.LIVEFILTER));

        // Icons are keyed by the same package names as the beans above; a package without an entry
        // here has no bundled icon.
        liveFilterIcons.put(ORIGINAL, R.mipmap.filter_original);
        liveFilterIcons.put("com.filter.plugins.livefilter.snow", R.drawable.live_filter_snow);
        liveFilterIcons.put("com.filter.plugins.livefilter.bubble", R.drawable.live_filter_bubble);
    }

    /**
     * Copies the liveFilter/ assets out, gives each preset its plugin's path and writes the rows,
     * as FilterManager.updateFilterNames does for filters.
     */
    public static void loadLiveFilters() {
        List<StringPair> pairs = AssetResourceManager.listAssetResources(CameraApp.getApplication(),
                ResourceType.LIVEFILTER);
        // A null list ends the load before any write, so the preference and the notification stay
        // unset.
        if (pairs == null) {
            return;
        }
        for (LiveFilterBean bean : liveFilters) {
            for (StringPair pair : pairs) {
                // A preset with no matching asset keeps whatever zip path it already had and is
                // still written.
                if (bean.getPackageName().equals(pair.getFirst())) {
                    bean.setZipPath(pair.getSecond());
                }
            }
        }
        // All three presets are written, even those whose asset was missing.
        ResourceDatabase.getInstance(CameraApp.getApplication()).liveFilterDao().insertAll(liveFilters);
        // Set after the write returns, so the flag stays unset if the insert throws.
        PreferenceConfig.setLiveFilterInitSuccess(true);
        ResourceInitManager.getInstance().notifyInitFinished(ResourceType.LIVEFILTER, true);
    }
}
