/*
 * Copies a native crash's files into a folder under their file names.
 */
package com.aliyun.emas.apm.crash;

import com.aliyun.emas.apm.crash.internal.Logger;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

final class FileUtils {
    private FileUtils() {
    }

    /**
     * Copies each native file that exists into dir under its name.
     */
    static void writeFiles(File dir, List<NativeFile> files) {
        for (NativeFile nativeFile : files) {
            File file = nativeFile.getFile();
            if (file != null && file.isFile()) {
                try {
                    // REPLACE_EXISTING lets a later copy overwrite an earlier one; a file that
                    // fails to copy is logged and the rest are still copied.
                    Files.copy(file.toPath(), new File(dir, nativeFile.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException e) {
                    Logger.getLogger().e("Could not copy " + file, e);
                }
            }
        }
    }
}
