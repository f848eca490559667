/*
 * Static file helpers built on java.io: existence checks, recursive delete and copy, rename, zip
 * extraction and finding storage roots. Each one reports failure by returning false instead of
 * throwing, and most create missing parent directories before they write. The recursive helpers
 * call themselves once per child, and the string overloads hand off to the File or stream
 * versions.
 */
package com.miritix.camera.android.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtils {
    public static boolean fileExists(String path) {
        return path != null && new File(path).exists();
    }

    /** Deletes a file, or a directory with everything under it. */
    public static boolean deleteFile(File file) {
        // A null or missing file gives false rather than counting as already deleted.
        if (file == null || !file.exists()) {
            return false;
        }
        // listFiles returns null for a plain file, so one path serves files and directories; the
        // children's results are ignored, and only the final delete decides the answer.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }

    public static boolean deleteFile(String path) {
        // A null path returns false without touching the file system.
        return path != null && deleteFile(new File(path));
    }

    public static boolean deleteDirectory(String path) {
        return deleteFile(path);
    }

    public static boolean renameFile(String from, String to) {
        File dest = new File(to);
        // Any existing target is deleted first and that result is ignored; the return value
        // reflects only the rename.
        dest.delete();
        return new File(from).renameTo(dest);
    }

    /**
     * Unpacks the archive into dir (created when missing); false when it can't be read or an entry
     * would land outside dir.
     */
    public static boolean unzip(InputStream in, String dir) {
        File root = new File(dir);
        root.mkdirs();
        byte[] buffer = new byte[8192];
        try (ZipInputStream zip = new ZipInputStream(in)) {
            // The trailing separator keeps a sibling such as dir2 from passing the prefix check
            // for dir.
            String rootPath = root.getCanonicalPath() + File.separator;
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File out = new File(root, entry.getName());
                // An entry such as ../x resolves outside the root and ends extraction with false;
                // entries already written stay on disk.
                if (!out.getCanonicalPath().startsWith(rootPath)) {
                    return false;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parent directories are made here for archives that list a file before its
                // directory or that have no directory entries at all.
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    int n;
                    // read returns -1 at the end of the current entry, so this loop copies only
                    // that entry.
                    while ((n = zip.read(buffer)) > 0) {
                        os.write(buffer, 0, n);
                    }
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean unzip(String zipPath, String dir) {
        try {
            // A missing zip file throws FileNotFoundException here and gives false; otherwise the
            // stream is closed by the try-with-resources inside unzip.
            return unzip(new FileInputStream(zipPath), dir);
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean copyFile(String from, String to) {
        File dest = new File(to);
        // A bare file name has no parent, so no directory is created in that case.
        if (dest.getParentFile() != null) {
            dest.getParentFile().mkdirs();
        }
        // Both streams are closed on every path, but a failure can leave a partial destination
        // file.
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean copyDirectory(String from, String to) {
        File src = new File(from);
        File[] children = src.listFiles();
        // A missing source or a plain file gives null here, so the method returns false before
        // anything is created at the target.
        if (children == null) {
            return false;
        }
        new File(to).mkdirs();
        boolean ok = true;
        for (File child : children) {
            String dest = to + File.separator + child.getName();
            // Copying goes on after a child fails, so the rest is still copied, but a single
            // failure makes the whole result false.
            ok &= child.isDirectory() ? copyDirectory(child.getPath(), dest) : copyFile(child.getPath(), dest);
        }
        return ok;
    }

    /**
     * Makes the path ready to be written: a directory is created, a file gets its parent
     * directories and is created empty when missing.
     */
    public static boolean prepareFile(String path, boolean isDirectory) {
        File file = new File(path);
        if (isDirectory) {
            // A plain file already at the path makes this false.
            return file.isDirectory() || file.mkdirs();
        }
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try {
            // An existing file is left as it is, not truncated.
            return file.exists() || file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    /** The roots of the storage volumes the app can reach, the primary one first. */
    public static List<String> getStoragePaths(Context context) {
        List<String> paths = new ArrayList<>();
        // getExternalFilesDirs can return null for a volume that is not mounted, so those entries
        // are skipped.
        for (File dir : context.getExternalFilesDirs(null)) {
            if (dir == null) {
                continue;
            }
            String path = dir.getAbsolutePath();
            int index = path.indexOf("/Android/data/");
            // Cutting off the app-specific suffix reaches the volume root, so
            // /storage/emulated/0/Android/data/pkg/files becomes /storage/emulated/0; a path
            // without the marker is kept whole.
            paths.add(index > 0 ? path.substring(0, index) : path);
        }
        return paths;
    }
}
