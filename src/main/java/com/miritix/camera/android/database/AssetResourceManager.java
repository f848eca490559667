/*
 * Copies bundled assets from the APK into one directory per resource type under a common root, and
 * unpacks text template and typeface archives into their own directories. Two static maps keyed by
 * ResourceType give each type its destination directory and its asset folder; every method looks
 * one or both up to get from a type to a source listing and a target path. initAll runs the loader
 * of each type that ResourceInitManager does not report as initialized. The template and typeface
 * methods share a scratch layout: after unzipping into the destination directory they expect a
 * file named templet.zip and a folder named font there. The template is renamed, each font
 * subfolder is copied into the typeface directory in place of any older copy, and the font folder
 * is deleted, so each extraction starts from an empty scratch area.
 */
package com.miritix.camera.android.database;

import android.content.Context;
import android.content.res.AssetManager;

import com.miritix.camera.android.contant.AppConstants;
import com.miritix.camera.android.database.cutout.CutoutResources;
import com.miritix.camera.android.database.filter.FilterManager;
import com.miritix.camera.android.database.livefilter.FilterResources;
import com.miritix.camera.android.database.arsticker.ArStickerManager;
import com.miritix.camera.android.database.sticker.StickerManager;
import com.miritix.camera.android.database.text.ResourcePathRecord;
import com.miritix.camera.android.database.text.TextResourceManager;
import com.miritix.camera.android.database.text.TextTemplet;
import com.miritix.camera.android.database.text.TextTypeface;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.util.DirectoryUtils;
import com.miritix.camera.android.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * 管理内置资源
 * 功能：复制资源
 */

public class AssetResourceManager {

    /**
     * Destination directory per type, each ending in a separator so a file name can be appended
     * directly. Its key set also drives initAll, so a type that is not put here is never
     * initialized there.
     */
    public static final HashMap<ResourceType, String> pathByType = new HashMap<ResourceType, String>();
    /**
     * Asset folder per type, relative to the assets root; it is passed to AssetManager.list and
     * used as the prefix when opening an entry.
     */
    public static final HashMap<ResourceType, String> folderByType = new HashMap<ResourceType, String>();
    /**
     * Every destination directory below is nested under this root and ends with File.separator.
     */
    public static final String rootDir = AppConstants.cameraRootPath + "resourceVersion2" + File.separator;
    public static final String filterDir = rootDir + "Filter" + File.separator;
    public static final String stickerDir = rootDir + "Sticker" + File.separator;
    public static final String chestStickerDir = rootDir + "ChestSticker" + File.separator;
    public static final String maleAbsStickerDir = rootDir + "MaleAbsSticker" + File.separator;
    public static final String femaleAbsStickerDir = rootDir + "FemaleAbsSticker" + File.separator;
    public static final String arStickerDir = rootDir + "ArSticker" + File.separator;
    public static final String cutoutDir = rootDir + "Cutout" + File.separator;

    /**
     * Not put into either map, so none of the methods here list or write into this directory.
     */
    public static final String arStickerUnzipDir = rootDir + "ArStickerUnZip" + File.separator;

    public static final String liveFilterDir = rootDir + "LiveFilter" + File.separator;
    public static final String textTempletDir = rootDir + "Text" + File.separator + "Templet" + File.separator;
    public static final String textTypefaceDir = rootDir + "Text" + File.separator + "Typeface" + File.separator;

    static {
        // Both maps are filled once during class initialization and hold the same ten types, so a
        // type found in one is always found in the other.
        pathByType.put(ResourceType.FILTER, filterDir);
        pathByType.put(ResourceType.NORMAL_STICKER, stickerDir);
        pathByType.put(ResourceType.CHEST_STICKER, chestStickerDir);
        pathByType.put(ResourceType.MALE_ABS_STICKER, maleAbsStickerDir);
        pathByType.put(ResourceType.FEMALE_ABS_STICKER, femaleAbsStickerDir);
        pathByType.put(ResourceType.AR_STICKER, arStickerDir);
        pathByType.put(ResourceType.LIVEFILTER, liveFilterDir);
        pathByType.put(ResourceType.TEXT_TEMPLET, textTempletDir);
        pathByType.put(ResourceType.TEXT_TYPEFACE, textTypefaceDir);
        pathByType.put(ResourceType.CUTOUT_TEMPLATE, cutoutDir);

        folderByType.put(ResourceType.FILTER, "filter");
        folderByType.put(ResourceType.NORMAL_STICKER, "sticker");
        folderByType.put(ResourceType.CHEST_STICKER, "chest");
        folderByType.put(ResourceType.MALE_ABS_STICKER, "maleAbs");
        folderByType.put(ResourceType.FEMALE_ABS_STICKER, "femaleAbs");
        folderByType.put(ResourceType.AR_STICKER, "arSticker");
        folderByType.put(ResourceType.CUTOUT_TEMPLATE, "cutout");
        folderByType.put(ResourceType.LIVEFILTER, "liveFilter");
        // On Android File.separator is "/", which is also the separator AssetManager paths use, so
        // "text/templet" names a nested asset folder.
        folderByType.put(ResourceType.TEXT_TEMPLET, "text" + File.separator + "templet");
        folderByType.put(ResourceType.TEXT_TYPEFACE, "text" + File.separator + "typeface");
    }

    /**
     * 初始化所有尚未初始化完成的资源
     */
    public static void initAll(){
        try {
            // The keys are copied out of a HashMap, whose order is unspecified, so the loaders do
            // not start in any fixed order.
            ResourceType[] types = pathByType.keySet().toArray(new ResourceType[0]);
            for (int i = 0; i < types.length; i++){
                ResourceType type = types[i];
                // This returns false for every type while the database file is missing, so all
                // loaders run in that case.
                boolean isInitFinished = ResourceInitManager.getInstance().isInitFinished(type);
                if (!isInitFinished){
                    if (type == ResourceType.FILTER){
                        FilterManager.preloadFilters();
                    } else if (type == ResourceType.NORMAL_STICKER){
                        StickerManager.loadNormalStickers();
                    } else if (type == ResourceType.CHEST_STICKER){
                        StickerManager.loadChestStickers();
                    } else if (type == ResourceType.MALE_ABS_STICKER){
                        StickerManager.loadMaleAbsStickers();
                    } else if (type == ResourceType.FEMALE_ABS_STICKER){
                        StickerManager.loadFemaleAbsStickers();
                    } else if (type == ResourceType.AR_STICKER){
                        ArStickerManager.loadStickers();
                    } else if (type == ResourceType.LIVEFILTER){
                        FilterResources.loadLiveFilters();
                    } else if (type == ResourceType.TEXT_TEMPLET || type == ResourceType.TEXT_TYPEFACE){
                        TextResourceManager.loadResourcesAsync();
                    } else if (type == ResourceType.CUTOUT_TEMPLATE){
                        CutoutResources.loadCutoutTemplates();
                    }
                }
            }

        } catch (Exception e) {
            // The catch is outside the loop, so an exception from one loader leaves the types
            // after it unstarted in this call.
            e.printStackTrace();
        }
    }

    /**
     * 从asset中复制压缩包
     * @return 文本模版路径
     */
    public static String extractTextTemplet(Context context, ResourceType type, String name) {
        // Finds the asset in the type's folder whose name without extension equals name, and
        // unpacks it into the TEXT_TEMPLET directory whatever the type is; only the source folder
        // depends on type. For example name "heart" matches "heart.zip", and the extracted
        // templet.zip becomes textTempletDir + "heart.zip", which is returned. Returns null when
        // the listing is null, nothing matches, or any Throwable is caught.
        AssetManager assetManager = context.getAssets();

        try {
            String folder = folderByType.get(type);
            String[] names = assetManager.list(folder);
            if (names != null) {
                int i = 0, count = names.length;
                while (i < count) {
                    String itemName = names[i];
                    // Everything before the last dot is compared, so "a.b.zip" matches the name
                    // "a.b".
                    if (itemName.substring(0, itemName.lastIndexOf(".")).equals(name)) {
                        //写资源
                        InputStream s = assetManager.open(folder + File.separator + itemName);

                        String dir = pathByType.get(ResourceType.TEXT_TEMPLET);
                        String destPath = dir + "templet.zip";
                        String destName = dir + itemName;
                        // After this, the code expects templet.zip and, optionally, a font folder
                        // in dir.
                        FileUtils.unzip(s, dir);

                        // Renaming to the asset's own name keeps each template apart; without it
                        // the next extraction would overwrite templet.zip.
                        FileUtils.renameFile(destPath, destName);

                        //处理font
                        String fontDir = dir + "font";
                        File fontFile = new File(fontDir);
                        String typefaceDir = pathByType.get(ResourceType.TEXT_TYPEFACE);
                        // Each subdirectory of font is handled as one typeface. An existing
                        // destination is deleted first so files from an older copy do not mix with
                        // the new ones.
                        if (fontFile.exists()) {
                            File[] fontFiles = fontFile.listFiles();
                            for (File typefaceDirectory : fontFiles) {
                                if (typefaceDirectory.isDirectory()) {
                                    String destDir = typefaceDir + typefaceDirectory.getName();
                                    if (FileUtils.fileExists(destDir)) {
                                        FileUtils.deleteFile(new File(destDir));
                                    }
                                    DirectoryUtils.makeDirs(destDir);
                                    FileUtils.copyDirectory(typefaceDirectory.getPath(), destDir);
                                }
                            }
                            // Deleting the scratch folder means the next extraction's exists check
                            // only sees fonts from its own archive.
                            FileUtils.deleteDirectory(fontDir);

                        }

                        s.close();
                        return destName;
                    }

                    i++;
                }
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 将asset的资源写到指定的文件夹
     *
     * @return 资源名称与写出后的路径
     */
    public static List<StringPair> listAssetResources(Context context, ResourceType type) {
        // Copies every entry of the type's asset folder into its destination directory and pairs
        // the entry's name without extension with the destination path. Entries whose write fails
        // are left out of the list, while an IOException from listing or opening returns null
        // instead of a partial list.
        List<StringPair> list = new ArrayList<StringPair>();
        AssetManager assetManager = context.getAssets();
        try {
            String folder = folderByType.get(type);
            String[] names = assetManager.list(folder);
            int i = 0, count = names.length;
            while (i < count) {
                String itemName = names[i];
                InputStream s = assetManager.open(folder + "/" + itemName);

                // Returns null on a failed write, and such entries are skipped below; an existing
                // file is reported without being rewritten.
                String destPath = writeResourceStream(s, type, itemName);
                if (destPath != null) {
                    String name = itemName.substring(0, itemName.lastIndexOf("."));
                    list.add(new StringPair(name, destPath));
                }

                i++;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return list;
    }

    /**
     * 从asset中复制指定文件
     */
    public static String copyAssetResource(Context context, ResourceType type, String name) {
        // Uses the same name match as extractTextTemplet but copies the matching asset as it is,
        // returning the destination path of the first match. Returns null for a null listing, no
        // match, or any Throwable.
        AssetManager assetManager = context.getAssets();

        try {
            String folder = folderByType.get(type);
            String[] names = assetManager.list(folder);
            if (names == null) {
                return null;
            }
            int i = 0, count = names.length;
            while (i < count) {
                String itemName = names[i];
                if (itemName.substring(0, itemName.lastIndexOf(".")).equals(name)) {
                    //写资源
                    InputStream s = assetManager.open(folder + "/" + itemName);

                    // If the destination already exists, its path is returned without writing
                    // anything.
                    String path = writeResourceStream(s, type, itemName);
                    return path;
                }

                i++;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Writes s to the type's directory under name unless a file already exists there, returning
     * the destination path in both cases and null on failure. An existing file is kept as it is,
     * so changed asset content is not copied over an older copy.
     */
    public static String writeResourceStream(InputStream s, ResourceType type, String name) {
        //输出到指定文件
        String dir = pathByType.get(type);
        DirectoryUtils.makeDirs(dir);

        String destPath = dir + name;

        try {
            File f = new File(destPath);
            if (!f.exists()) {

                // Copies in 4096-byte chunks until read returns -1 at the end of the stream.
                byte[] bs = new byte[1024 * 4];
                int count = 0;
                FileOutputStream o = new FileOutputStream(f);
                try {
                    while ((count = s.read(bs)) != -1) {
                        o.write(bs, 0, count);
                    }

                    o.flush();
                    o.close();
                } catch (IOException e) {
                    try {
                        o.close();
                    } catch (IOException ignored) {
                    }
                    f.delete();
                    throw e;
                }
                s.close();
            }
            return destPath;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * 解压所有的文本模版, 返回模版名称与模版文件的路径
     *
     * @param templetNames 所有排好序的文本模版名称的排序
     */
    public static List<ResourcePathRecord> loadTextTemplets(Context context, final List<String> templetNames, List<TextTypeface> typefaces) {
        // Unpacks every template asset in the order given by templetNames and returns one record
        // per template with its renamed path and the typeface base directory. typefaces is changed
        // in place: a TextTypeface is appended for each font folder found. Any Throwable returns
        // null, and typefaces may already hold entries added before the failure.
        List<ResourcePathRecord> list = new ArrayList<ResourcePathRecord>();
        AssetManager assetManager = context.getAssets();
        try {
            String folder = folderByType.get(ResourceType.TEXT_TEMPLET);
            String[] names = assetManager.list(folder);

            //先进行排序
            Arrays.sort(names, new Comparator<String>() {
                @Override
                public int compare(String o1, String o2) {
                    String name1 = o1.substring(0, o1.lastIndexOf("."));
                    String name2 = o2.substring(0, o2.lastIndexOf("."));
                    int index1 = templetNames.indexOf(name1);
                    int index2 = templetNames.indexOf(name2);
                    if (index1 < index2) {
                        return -1;
                    } else if (index1 > index2) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });

            //开始解压文件
            int i = 0, count = names.length;
            while (i < count) {
                String itemName = names[i];
                //写资源
                InputStream s = assetManager.open(folder + File.separator + itemName);

                String dir = pathByType.get(ResourceType.TEXT_TEMPLET);
                String destPath = dir + "templet.zip";
                String destName = dir + itemName;
                FileUtils.unzip(s, dir);

                FileUtils.renameFile(destPath, destName);

                //处理font
                String fontDir = dir + "font";
                File fontFile = new File(fontDir);
                String typefaceDir = pathByType.get(ResourceType.TEXT_TYPEFACE);
                // Numbering continues from the last element of typefaces, or starts at 1 when it
                // is empty. Because typefaces grows as fonts are added, if the last index is 7,
                // the fonts of later templates get 8, 9 and so on.
                int orderIndex = 1;
                if (typefaces.size() > 0) {
                    orderIndex = typefaces.get(typefaces.size() - 1).getOrderIndex() + 1;
                }
                if (fontFile.exists()) {
                    File[] fontFiles = fontFile.listFiles();
                    for (File typefaceDirectory : fontFiles) {
                        if (typefaceDirectory.isDirectory()) {
                            //重要：去重
                            String destDir = typefaceDir + typefaceDirectory.getName();
                            if (FileUtils.fileExists(destDir)) {
                                FileUtils.deleteFile(new File(destDir));
                            }
                            DirectoryUtils.makeDirs(destDir);
                            FileUtils.copyDirectory(typefaceDirectory.getPath(), destDir);

                            //记录字体
                            File typefaceFile = new File(destDir);
                            File[] files = typefaceFile.listFiles(new FilenameFilter() {
                                @Override
                                public boolean accept(File dir, String name) {
                                    return name.endsWith(".ttf") || name.endsWith(".otf");
                                }
                            });
                            // A typeface is recorded only when its folder holds exactly one .ttf
                            // or .otf file. With zero or several it is still copied but not added
                            // to typefaces.
                            if (files != null && files.length == 1) {
                                File file = files[0];
                                String name = file.getName();
                                String itemTypefaceName = name.substring(0, name.lastIndexOf("."));
                                // The id comes from the subfolder name and the display name from
                                // the font file name without extension.
                                TextTypeface typeface = new TextTypeface(typefaceDirectory.getName(), itemTypefaceName, ResourceType.TEXT_TYPEFACE, orderIndex, false, false, false);
                                typeface.setTypefacePath(files[0].getPath());
                                typefaces.add(typeface);
                                orderIndex++;
                            }

                        }
                    }
                    FileUtils.deleteDirectory(fontDir);

                }

                // The record keys the template by the asset name without extension and points at
                // the renamed file, not at the asset.
                String name = itemName.substring(0, itemName.lastIndexOf("."));
                ResourcePathRecord record = new ResourcePathRecord(name, destName);
                record.setTypefaceBasePath(typefaceDir);
                list.add(record);

                s.close();

                i++;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
        return list;
    }

    /**
     * 复制输出文件并分解出ttf文件, 返回ttf的路径
     */
    public static List<StringPair> listTextTypefaces(Context context) {
        // Unpacks each typeface asset into the typeface directory and moves its font subfolders up
        // one level. The asset's base name is paired with the path of each subfolder's single font
        // file, so one asset can give several pairs with the same name. Any Throwable returns
        // null.
        List<StringPair> list = new ArrayList<StringPair>();

        AssetManager assetManager = context.getAssets();
        try {
            String folder = folderByType.get(ResourceType.TEXT_TYPEFACE);
            String[] names = assetManager.list(folder);
            int i = 0, count = names.length;
            while (i < count) {
                String itemName = names[i];
                InputStream s = assetManager.open(folder + java.io.File.separator + itemName);
                String dir = pathByType.get(ResourceType.TEXT_TYPEFACE);
                // Only the font folder is used here, and no templet.zip rename takes place.
                FileUtils.unzip(s, dir);

                String name = itemName.substring(0, itemName.lastIndexOf("."));

                String fontDir = dir + "font";
                java.io.File fontFile = new java.io.File(fontDir);
                if (fontFile.exists()) {
                    File[] fontFiles = fontFile.listFiles();
                    for (File typefaceDir : fontFiles) {
                        if (typefaceDir.isDirectory()) {
                            String destDir = dir + typefaceDir.getName();
                            //重要：去重
                            if (FileUtils.fileExists(destDir)) {
                                FileUtils.deleteFile(new java.io.File(destDir));
                            }
                            DirectoryUtils.makeDirs(destDir);
                            FileUtils.copyDirectory(typefaceDir.getPath(), destDir);

                            java.io.File typefaceFile = new java.io.File(destDir);
                            java.io.File[] files = typefaceFile.listFiles(new FilenameFilter() {
                                @Override
                                public boolean accept(File dir, String name) {
                                    return name.endsWith(".ttf") || name.endsWith(".otf");
                                }
                            });
                            // As in loadTextTemplets, a folder with zero or several font files is
                            // copied but not listed.
                            if (files != null && files.length == 1) {
                                list.add(new StringPair(name, files[0].getPath()));
                            }
                        }
                    }
                    FileUtils.deleteDirectory(fontDir);

                }
                s.close();

                i++;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
        return list;
    }

    /**
     * 导入字体, 返回ttf的路径
     */
    public static String importTypefaceFile(String sourcePath) {
        // Unpacks a typeface archive from disk in the same way and returns the path of the first
        // subfolder's single font file. Because it returns at once, subfolders listed after that
        // one are not copied, and the scratch folder is removed before returning. Returns null
        // when no subfolder qualifies or on any Throwable.
        try {
            FileInputStream s = new FileInputStream(new java.io.File(sourcePath));
            String dir = pathByType.get(ResourceType.TEXT_TYPEFACE);
            FileUtils.unzip(s, dir);

            String fontDir = dir + "font";
            java.io.File fontFile = new java.io.File(fontDir);
            if (fontFile.exists()) {
                File[] fontFiles = fontFile.listFiles();
                for (File typefaceDir : fontFiles) {
                    if (typefaceDir.isDirectory()) {
                        String destDir = dir + typefaceDir.getName();
                        //重要：去重
                        if (FileUtils.fileExists(destDir)) {
                            FileUtils.deleteFile(new java.io.File(destDir));
                        }
                        DirectoryUtils.makeDirs(destDir);
                        FileUtils.copyDirectory(typefaceDir.getPath(), destDir);

                        java.io.File typefaceFile = new java.io.File(destDir);
                        java.io.File[] files = typefaceFile.listFiles(new FilenameFilter() {
                            @Override
                            public boolean accept(File dir, String name) {
                                return name.endsWith(".ttf") || name.endsWith(".otf");
                            }
                        });
                        if (files != null && files.length == 1) {
                            FileUtils.deleteDirectory(fontDir);
                            s.close();
                            return files[0].getPath();
                        }
                    }
                }
                FileUtils.deleteDirectory(fontDir);

            }

            s.close();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 导入指定的文本模版, 返回模版文件的路径
     */
    public static String importTextTemplet(TextTemplet textTemplet, String sourcePath) {
        // Unpacks a template archive from disk and names the template after the source file, so
        // "/x/heart.zip" becomes textTempletDir + "heart.zip". Fonts are moved as in
        // extractTextTemplet. textTemplet gets the typeface base path only when every earlier step
        // succeeds; otherwise null is returned.
        try {
            java.io.File sourceFile = new java.io.File(sourcePath);
            java.io.InputStream s = new java.io.FileInputStream(sourceFile);
            String dir = pathByType.get(ResourceType.TEXT_TEMPLET);
            FileUtils.unzip(s, dir);

            String destPath = dir + "templet.zip";
            String destName = dir + sourceFile.getName();
            FileUtils.renameFile(destPath, destName);

            //处理font
            String fontDir = dir + "font";
            java.io.File fontFile = new java.io.File(fontDir);
            String typefaceDir = pathByType.get(ResourceType.TEXT_TYPEFACE);
            if (fontFile.exists()) {
                File[] fontFiles = fontFile.listFiles();
                for (File typefaceDirectory : fontFiles) {
                    if (typefaceDirectory.isDirectory()) {
                        String destDir = typefaceDir + typefaceDirectory.getName();
                        if (FileUtils.fileExists(destDir)) {
                            FileUtils.deleteFile(new java.io.File(destDir));
                        }
                        DirectoryUtils.makeDirs(destDir);
                        FileUtils.copyDirectory(typefaceDirectory.getPath(), destDir);
                    }
                }
                FileUtils.deleteDirectory(fontDir);

            }

            textTemplet.setTypefaceBasePath(typefaceDir);
            s.close();
            return destName;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

}
