/*
 * Path-based file checks. deleteFile removes only regular files and returns false for directories
 * or missing paths.
 */
package com.obravan.updater;

import java.io.File;

public class FileUtils {
    public static boolean isFileExists(String path) {
        return new File(path).exists();
    }

    public static boolean deleteFile(String path) {
        File file = new File(path);
        return file.isFile() && file.delete();
    }
}
