/*
 * Deletes files and whole directory trees, depth first.
 */
package com.miui.zeus.utils.io;

import java.io.File;

public final class FileUtils {
    public static void deleteFile(File file) {
        // File.delete fails on a non-empty directory, so the children go first.
        if (file.isDirectory()) {
            clearDir(file);
        }
        file.delete();
    }

    public static void clearDir(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteFile(file);
            }
        }
    }
}
