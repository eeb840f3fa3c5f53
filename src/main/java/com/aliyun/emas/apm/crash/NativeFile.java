package com.aliyun.emas.apm.crash;

import java.io.File;

/**
 * A file of a native crash: its key in the report, its name in the session folder, and the file
 * (null when the crash left none).
 */
interface NativeFile {
    String getKey();

    String getName();

    /**
     * Null when the crash left no such file; check before reading it.
     */
    File getFile();
}
