/*
 * Replacement for the image library's cache manager: measures and clears the image disk cache,
 * a folder under java.io.tmpdir (Android's app cache dir).
 */
package com.weidian.wdimage.imagelib.util;

import java.io.File;

public final class WdImageCacheManager {

    private static final WdImageCacheManager INSTANCE = new WdImageCacheManager();

    private final File diskCacheDir = new File(System.getProperty("java.io.tmpdir"), "wdimage_disk_cache");

    public static WdImageCacheManager getInstance() {
        return INSTANCE;
    }

    public File getDiskCacheDir() {
        return diskCacheDir;
    }

    /** The size of the disk cache in KB, as a decimal string. */
    public String getUsedDiskCacheSizeWithKB() {
        return String.valueOf(sizeOf(diskCacheDir) / 1024.0);
    }

    public void clearDiskCaches() {
        File[] files = diskCacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                delete(file);
            }
        }
    }

    private static long sizeOf(File file) {
        File[] files = file.listFiles();
        if (files == null) {
            return file.isFile() ? file.length() : 0;
        }
        long size = 0;
        for (File child : files) {
            size += sizeOf(child);
        }
        return size;
    }

    private static void delete(File file) {
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                delete(child);
            }
        }
        file.delete();
    }
}
