/*
 * Keeps a fixed in-memory list of built-in filters and copies it into the database in the
 * background when filter setup has not finished. preloadFilters checks the loading flag and
 * ResourceInitManager, then runs updateFilterNames on TaskRunner and clears the flag afterwards.
 * updateFilterNames first deletes each entry of removedFilters from disk and from tb_filter. It
 * then matches every built-in package name against the asset resources to set its zip path, saves
 * the list through FilterRepository, and records success in PreferenceConfig and
 * ResourceInitManager.
 */
package com.miritix.camera.android.database.filter;

import android.content.Context;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.contant.AppConstants;
import com.miritix.camera.android.database.AssetResourceManager;
import com.miritix.camera.android.database.FilterRepository;
import com.miritix.camera.android.database.ResourceDatabase;
import com.miritix.camera.android.database.ResourceInitManager;
import com.miritix.camera.android.database.StringPair;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.preference.PreferenceConfig;
import com.miritix.camera.android.util.FileUtils;
import com.miritix.camera.android.util.TaskRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * 滤镜管理类，
 */

public class FilterManager {

    /**
     * Mutated in place: updateFilterNames writes zip paths onto these same bean objects before
     * saving them.
     */
    private static final List<FilterBean> filters = new ArrayList<>();
    //已经被删除的滤镜列表
    private static final List<FilterBean> removedFilters = new ArrayList<>();
    /**
     * Set true on the calling thread before the task is queued and cleared by the task through
     * setLoading, which keeps a second load from being queued meanwhile.
     */
    private static boolean loading = false;
    public static final ArrayList<String> loadedPackageNames = new ArrayList<>();

    static {
        // The built-in filters. Each package name must equal the base name of its plugin in the
        // assets' filter/ folder, or the entry gets no zip path in updateFilterNames.
        filters.add(new FilterBean("com.filter.plugins.rainbow", "Rainbow", AppConstants.modeOne, 1, false,
                false, ResourceType.FILTER));
        // Order indices 1 and 2 set where these two sort in queries ordered by order_index.
        filters.add(new FilterBean("com.filter.plugins.galaxy1", "Galaxy", AppConstants.modeOne, 2, false,
                false, ResourceType.FILTER));
    }

    /**
     * Returns the value passed in, not the previous one.
     */
    public static boolean setLoading(boolean loading) {
        FilterManager.loading = loading;
        return loading;
    }

    public static void preloadFilters() {
        // Starts a load only when none is running and isInitFinished(FILTER) returns false.
        if (!loading && !ResourceInitManager.getInstance().isInitFinished(ResourceType.FILTER)) {

            loading = true;
            TaskRunner.execute(new Runnable() {
                @Override
                public void run() {
                    // The flag is cleared even when updateFilterNames saved nothing, so a later
                    // call can retry.
                    updateFilterNames(CameraApp.getApplication());
                    FilterManager.setLoading(false);
                }
            });
        }
    }

    /**
     * 为滤镜设置资源包路径，并更新到数据库
     */
    public static void updateFilterNames(final Context context) {
        deleteUnusedFilterFiles();
        List<StringPair> list = AssetResourceManager.listAssetResources(context, ResourceType.FILTER);
        // When the asset list is null or empty, nothing is saved and setup is not marked finished,
        // so the next preloadFilters call starts another load.
        if (filters != null && list != null && list.size() > 0) {
            for (int i = 0; i < filters.size(); i++) {
                FilterBean filterBean = filters.get(i);
                for (StringPair stringPair : list) {
                    // The inner loop does not stop at the first match, so if several pairs share a
                    // package name, the last one's path is kept.
                    if (filterBean.getPackageName().equals(stringPair.getFirst())) {
                        filterBean.setZipPath(stringPair.getSecond());
                    }
                }
            }
            // Saved only after every built-in bean has had its zip path matched.
            FilterRepository.saveFilters(filters);
            PreferenceConfig.setFilterInitSuccess(true);
            ResourceInitManager.getInstance().notifyInitFinished(ResourceType.FILTER, true);
        }
    }

    /**
     * 其实是从数据库中需要删除的资源
     */
    public static void deleteUnusedFilterFiles() {
        FilterBean filterBean = null;
        for (int i = 0; i < removedFilters.size(); i++) {
            filterBean = removedFilters.get(i);
            //删除原来的滤镜文件
            FileUtils.deleteFile(filterBean.getZipPath());
            // The file is deleted before the row, and the row is found by package name rather than
            // by id.
            ResourceDatabase.getInstance(CameraApp.getApplication()).filterDao().deleteByPackageName(filterBean.getPackageName());
        }
    }

    @SuppressWarnings("SuspiciousMethodCalls")
    public static Boolean containsPackage(String packageName) {
        // Uses equals on each stored name, so only an exact, case-sensitive match counts.
        return loadedPackageNames.contains(packageName);
    }
}
