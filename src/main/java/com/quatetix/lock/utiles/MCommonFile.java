/*
 * Lists one directory for the browser: children sorted in File's path order, names starting with a
 * dot skipped, and folders placed ahead of files.
 */
package com.quatetix.lock.utiles;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The file browser's view of the storage: folders first, then files, each by name; hidden entries left out.
 */
public class MCommonFile {
    public static File rootDir = Environment.getExternalStorageDirectory();

    public static List<File> listFiles(File dir) {
        List<File> folders = new ArrayList<>();
        List<File> files = new ArrayList<>();
        File[] children = dir.listFiles();
        // listFiles answers null when dir is not a readable directory, and that case yields an
        // empty list.
        if (children != null) {
            // File's natural order compares paths, and on Android that comparison is
            // case-sensitive, so "B" sorts before "a".
            Arrays.sort(children);
            for (File f : children) {
                if (!f.getName().startsWith(".")) {
                    (f.isDirectory() ? folders : files).add(f);
                }
            }
        }
        // The folders list becomes the result, so both groups keep their sorted order.
        folders.addAll(files);
        return folders;
    }
}
