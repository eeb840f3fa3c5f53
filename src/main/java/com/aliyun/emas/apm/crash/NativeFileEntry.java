/*
 * Holds the key, name and file of one native crash file as given and checks none of them; the file
 * may be null, and FileUtils and the report store then skip that entry.
 */
package com.aliyun.emas.apm.crash;

import java.io.File;

class NativeFileEntry implements NativeFile {
    private final String key;
    private final String name;
    private final File file;

    NativeFileEntry(String key, String name, File file) {
        this.key = key;
        this.name = name;
        this.file = file;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public File getFile() {
        return file;
    }
}
