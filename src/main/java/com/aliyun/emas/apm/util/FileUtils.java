package com.aliyun.emas.apm.util;

import java.io.File;

import kotlin.io.FilesKt;

/**
 * File helpers.
 */
public enum FileUtils {
    INSTANCE;

    /**
     * Deletes the file, or the folder with all it holds.
     */
    public boolean delete(File file) {
        // False means something could not be deleted; whatever was removed before that stays gone.
        return FilesKt.deleteRecursively(file);
    }
}
