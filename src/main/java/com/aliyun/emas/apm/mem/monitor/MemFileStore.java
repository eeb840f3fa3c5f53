package com.aliyun.emas.apm.mem.monitor;

import android.content.Context;

import com.aliyun.emas.apm.SessionStore;

import java.io.File;

/**
 * The memory module's folders: one per session with its heap dump and side files, and one report
 * folder that HeapAnalysisService writes and JavaLeakService sends from.
 */
public final class MemFileStore extends SessionStore {
    public MemFileStore(Context context) {
        super(context, ".apm.mem");
    }

    /**
     * The same folder that holds the base store's session folders.
     */
    public File getJavaLeakDir() {
        return getSessionsDir();
    }

    public File getJavaLeakSessionDir(String sessionId) {
        return getOrCreateSessionDir(sessionId);
    }

    /**
     * getReportDir and getJavaLeakReportDir return the same folder, so both kinds of report share
     * it.
     */
    public File getReportDir() {
        return getReportsDir();
    }

    public File getJavaLeakReportDir() {
        return getReportsDir();
    }
}
