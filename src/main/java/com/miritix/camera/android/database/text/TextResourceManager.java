/*
 * Keeps a fixed in-memory catalog of ten text templets and one typeface, and syncs it into the
 * Room tables once per resource type. loadResourcesAsync checks ResourceInitManager and, through
 * TaskRunner, runs the templet refresh and then the typeface refresh for each type not yet
 * finished. Each refresh deletes the files and rows of its stale list, fills asset paths into the
 * catalog entries by package name, bulk-inserts them with replace-on-conflict and reports the type
 * finished. The static loading flag keeps a second call from starting while a run is pending.
 */
package com.miritix.camera.android.database.text;

import android.content.Context;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.database.AssetResourceManager;
import com.miritix.camera.android.database.ResourceDatabase;
import com.miritix.camera.android.database.ResourceInitManager;
import com.miritix.camera.android.database.StringPair;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.preference.PreferenceConfig;
import com.miritix.camera.android.util.FileUtils;
import com.miritix.camera.android.util.TaskRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TextResourceManager {

    /**
     * Built-in templets in display order; orderIndex runs from 1 to 10 and each package name is
     * distinct, so each entry becomes its own row under the unique package_name index.
     */
    public static final List<TextTemplet> templets = new ArrayList<>();
    /**
     * Declared empty; applyTempletUpdates deletes whatever it holds before loading, so that loop
     * does nothing while it stays empty.
     */
    public static final List<TextTemplet> staleTemplets = new ArrayList<>();
    /**
     * Kept in step with templets by adding both in each block; this is the list handed to
     * AssetResourceManager.loadTextTemplets.
     */
    public static final List<String> templetPackageNames = new ArrayList<>();

    static {
        new HashMap<>();
        new HashMap<>();

        // Arguments are name, package name, resource type, order index, then the VIP, new and lock
        // flags, all false here; the constructor also marks each entry downloaded.
        templets.add(new TextTemplet("Simple",
                "com.miritix.camera.android.text.templet.simple",
                ResourceType.TEXT_TEMPLET,
                1,
                false,
                false,
                false));
        templetPackageNames.add("com.miritix.camera.android.text.templet.simple");

        templets.add(new TextTemplet("Day Later",
                "com.miritix.camera.android.text.templet.daylater",
                ResourceType.TEXT_TEMPLET,
                2,
                false,
                false,
                false));
        templetPackageNames.add("com.miritix.camera.android.text.templet.daylater");

        templets.add(new TextTemplet("Acrom",
                "com.miritix.camera.android.text.templet.acrom",
                ResourceType.TEXT_TEMPLET,
                3,
                false,
                false,
                false));
        templetPackageNames.add("com.miritix.camera.android.text.templet.acrom");

        templets.add(new TextTemplet("Montserrat2",
                "com.miritix.camera.android.text.templet.montserrat2",
                ResourceType.TEXT_TEMPLET,
                4,
                false,
                false,
                false));
        templetPackageNames.add("com.miritix.camera.android.text.templet.montserrat2");

        templets.add(new TextTemplet("Akzidenz-Grotesk",
                "com.miritix.camera.android.text.templet.akzidenzgrotesk",
                ResourceType.TEXT_TEMPLET,
                5,
                false,
                false,
                false));
        templetPackageNames.add("com.miritix.camera.android.text.templet.akzidenzgrotesk");

        templets.add(new TextTemplet("Look",
                "com.miritix.camera.android.text.templet.look",
                ResourceType.TEXT_TEMPLET,
                6,
                false,
                false,
                false));
        templetPackageNames.add("com.miritix.camera.android.text.templet.look");

        templets.add(new TextTemplet("Ashby",
                "com.miritix.camera.android.text.templet.ashby",
                ResourceType.TEXT_TEMPLET,
                7,
                false,
                false,
                false));
        templetPackageNames.add("com.miritix.camera.android.text.templet.ashby");

        templets.add(new TextTemplet("Sunday",
                "com.miritix.camera.android.text.templet.sunday",
                ResourceType.TEXT_TEMPLET,
                8,
                false,
                false,
                false));
        templetPackageNames.add("com.miritix.camera.android.text.templet.sunday");

        templets.add(new TextTemplet("Well",
                "com.miritix.camera.android.text.templet.well",
                ResourceType.TEXT_TEMPLET,
                9,
                false,
                false,
                false));
        templetPackageNames.add("com.miritix.camera.android.text.templet.well");

        templets.add(new TextTemplet("Montserrat",
                "com.miritix.camera.android.text.templet.montserrat",
                ResourceType.TEXT_TEMPLET,
                10,
                false,
                false,
                false));
        templetPackageNames.add("com.miritix.camera.android.text.templet.montserrat");
    }

    /**
     * Holds one built-in typeface; applyTypefaceUpdates fills in its path.
     */
    public static final List<TextTypeface> typefaces = new ArrayList<>();
    /**
     * Declared empty, like staleTemplets; the directories of its entries are removed before
     * typefaces are reloaded.
     */
    public static final List<TextTypeface> staleTypefaces = new ArrayList<>();

    static {
        typefaces.add(new TextTypeface("Wowsers",
                "com.miritix.camera.android.text.font.wowsers",
                ResourceType.TEXT_TYPEFACE,
                1,
                false,
                false,
                false));
    }

    /**
     * Returns the live static list, not a copy, so a caller's changes carry into the next refresh
     * and insert.
     */
    public static List<TextTemplet> getTemplets() {
        return templets;
    }

    public static List<TextTemplet> getStaleTemplets() {
        return staleTemplets;
    }

    public static List<String> getTempletPackageNames() {
        return templetPackageNames;
    }

    public static List<TextTypeface> getTypefaces() {
        return typefaces;
    }

    public static List<TextTypeface> getStaleTypefaces() {
        return staleTypefaces;
    }

    /**
     * Set true before the task is handed off and back to false at its end, so overlapping calls to
     * loadResourcesAsync start only one task.
     */
    public static boolean loading = false;

    /**
     * Returns at once either way. Each type is checked again inside the task, so a type that
     * finished between this call and the run is skipped.
     */
    public static void loadResourcesAsync() {
        // Only load when templets or typefaces have not been initialized yet
        if (!loading && (!ResourceInitManager.getInstance().isInitFinished(ResourceType.TEXT_TEMPLET)
                || !ResourceInitManager.getInstance().isInitFinished(ResourceType.TEXT_TYPEFACE))) {
            //标记正在加载资源
            loading = true;
            //异步加载
            TaskRunner.execute(new Runnable() {
                @Override
                public void run() {
                    boolean listener1 = ResourceInitManager.getInstance().isInitFinished(ResourceType.TEXT_TEMPLET);

                    if (!listener1) {
                        // Templets are refreshed before typefaces, so when both types are pending,
                        // the typeface list passed here has not yet had its paths set by this run.
                        refreshTemplets(CameraApp.getApplication(), ResourceType.TEXT_TEMPLET, getTemplets(), getStaleTemplets(), getTempletPackageNames(),getTypefaces());
                        // Written as soon as the refresh returns, even when it found no asset
                        // records and so did not report the type finished.
                        PreferenceConfig.setTextTempletInitSuccess(true);
                    }

                    boolean listener2 = ResourceInitManager.getInstance().isInitFinished(ResourceType.TEXT_TYPEFACE);

                    if (!listener2) {
                        refreshTypefaces(CameraApp.getApplication(), ResourceType.TEXT_TYPEFACE, getTypefaces(), getStaleTypefaces());
                        // Like the templet flag, written whether or not the refresh reported the
                        // type finished.
                        PreferenceConfig.setTextTypefaceInitSuccess(true);
                    }

                    // Cleared only after both branches have run, so a new load can start once this
                    // one ends.
                    setLoading(false);
                }
            });
        }
    }

    /**
     * Passes its arguments unchanged to applyTypefaceUpdates.
     */
    public static void refreshTypefaces(Context context, ResourceType resType, List<TextTypeface> newTypefaces, List<TextTypeface> staleTypefaces) {
        applyTypefaceUpdates(context, resType, newTypefaces, staleTypefaces);
    }

    public static void refreshTemplets(Context context, ResourceType resType, List<TextTemplet> newTemplets, List<TextTemplet> staleTemplets, List<String> templetPackageNames,List<TextTypeface> typefaces) {
        applyTempletUpdates(context, resType, newTemplets, staleTemplets, templetPackageNames,typefaces);
    }

    /**
     * Deletes stale entries first, then matches asset records to templets by package name. For
     * example, a record whose first value is "com.miritix.camera.android.text.templet.simple"
     * gives the Simple templet its zipPath from the record's second value and its base path from
     * getTypefaceBasePath. With a null or empty record list, nothing is written and the type is
     * not reported finished.
     */
    public static void applyTempletUpdates(Context context, ResourceType resType, List<TextTemplet> newTemplets, List<TextTemplet> staleTemplets, List<String> templetPackageNames,List<TextTypeface> typefaces) {
        //删除已过期的资源
        deleteTempletFiles(staleTemplets);
        //从Asset文件中加载新的资源
        List<ResourcePathRecord> pathList = AssetResourceManager.loadTextTemplets(context,templetPackageNames,typefaces);
        if (pathList != null && pathList.size() > 0) {
            // Each templet scans every record. If two records share a package name, the later one
            // wins. A templet with no record keeps its current paths, null for a fresh entry, and
            // is still inserted.
            for(int i = 0; i < newTemplets.size(); i++){
                TextTemplet templet = newTemplets.get(i);
                for(ResourcePathRecord record : pathList){
                    if(templet.getPackageName().equals(record.getFirst())){
                        templet.setZipPath(record.getSecond());
                        templet.setTypefaceBasePath(record.getTypefaceBasePath());
                    }
                }
            }
            //更新数据库
            ResourceDatabase.getInstance(CameraApp.getApplication()).textTempletDao().insertTemplets(newTemplets);
            // Reached only after the insert returns; if the insert throws, the type is not
            // reported finished.
            ResourceInitManager.getInstance().notifyInitFinished(resType, true);
        }
    }

    /**
     * Same shape as applyTempletUpdates but with plain pairs: the first value is matched to the
     * package name and the second becomes typefacePath. A null or empty list skips both the insert
     * and the finished report.
     */
    public static void applyTypefaceUpdates(Context context, ResourceType resType, List<TextTypeface> newTypefaces, List<TextTypeface> staleTypefaces) {
        //删除已过期的资源
        deleteTypefaceFiles(staleTypefaces);
        //从Asset文件中加载新的资源
        List<StringPair> pathList = AssetResourceManager.listTextTypefaces(context);
        if (pathList != null && pathList.size() > 0) {
            // Nested scan as for templets: the last matching pair wins, and unmatched typefaces
            // are inserted with their current path.
            for(int i = 0; i < newTypefaces.size(); i++){
                TextTypeface typeface = newTypefaces.get(i);
                for(StringPair pair : pathList){
                    if(typeface.getPackageName().equals(pair.getFirst())){
                        typeface.setTypefacePath(pair.getSecond());
                    }
                }
            }
            //更新数据库
            ResourceDatabase.getInstance(CameraApp.getApplication()).typefaceDao().insertTypefaces(newTypefaces);
            ResourceInitManager.getInstance().notifyInitFinished(resType, true);
        }
    }

    /**
     * For each stale templet, removes the zip file and then the row by package name. Each delete
     * is a separate call, so a failure partway leaves the earlier templets already removed.
     */
    public static void deleteTempletFiles(List<TextTemplet> templets) {
        for(int i = 0; i < templets.size(); i++){
            TextTemplet temple =  templets.get(i);
            FileUtils.deleteFile(temple.getZipPath());
            ResourceDatabase.getInstance(CameraApp.getApplication()).textTempletDao().deleteByPackageName(temple.getPackageName());
        }
    }

    public static void deleteTypefaceFiles(List<TextTypeface> typefaces) {
        for(int i = 0; i < typefaces.size(); i++){
            TextTypeface typeface =  typefaces.get(i);
            // The whole parent directory of the font file is removed, not just the file: a path
            // such as fonts/wowsers/a.ttf removes fonts/wowsers. new File needs a non-null path,
            // and getParent is null for a bare file name.
            File file = new File(typeface.getTypefacePath());
            String parentDir = file.getParent();
            FileUtils.deleteDirectory(parentDir);
            ResourceDatabase.getInstance(CameraApp.getApplication()).typefaceDao().deleteByPackageName(typeface.getPackageName());
        }
    }

    /**
     * Stores the flag and returns the same value passed in.
     */
    public static boolean setLoading(boolean loading) {
        TextResourceManager.loading = loading;
        return loading;
    }

}
