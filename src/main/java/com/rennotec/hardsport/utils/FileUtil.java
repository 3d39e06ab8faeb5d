package com.rennotec.hardsport.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * File system helpers.
 */
public class FileUtil {

    private FileUtil() {
    }

    public static boolean isDir(String path) {
        return new File(path).isDirectory();
    }

    /**
     * The files (not folders) directly in a folder, sorted by name; empty when there is no folder.
     */
    public static List<File> getFileList(String path) {
        List<File> files = new ArrayList<>();
        File[] children = new File(path).listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isFile()) {
                    files.add(child);
                }
            }
        }
        files.sort(Comparator.comparing(File::getName));
        return files;
    }

    /**
     * True when the file was deleted.
     */
    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }
}
