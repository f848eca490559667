/*
 * Makes sure a directory exists at the path; if a plain file is already there, the result is
 * false.
 */
package com.miritix.camera.android.util;

import java.io.File;

public class DirectoryUtils {
    /** Creates the directory and its missing parents; true when it exists afterwards. */
    public static boolean makeDirs(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }
}
