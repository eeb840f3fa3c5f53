package com.aliyun.emas.apm.crash.internal.persistence;

import android.content.Context;

import com.aliyun.emas.apm.SessionStore;

import java.io.File;

/**
 * The crash module's folder: one folder per crash session (events, attributes, breadcrumbs, the
 * ANR trace and the native crash files) and the reports made from closed sessions.
 */
public class FileStore extends SessionStore {
    public FileStore(Context context) {
        super(context, ".apm.crash");
    }

    /**
     * Creates the session folder and its "native" subfolder as needed, and returns the subfolder
     * even when it already existed.
     */
    public File getNativeSessionDir(String sessionId) {
        File dir = new File(getOrCreateSessionDir(sessionId), "native");
        dir.mkdirs();
        return dir;
    }
}
