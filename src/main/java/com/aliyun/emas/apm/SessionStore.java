/*
 * Lays out a module's storage as filesDir/storagePath/sessions/<sessionId>/ and
 * filesDir/storagePath/reports/<sessionId>. Session folders are created on demand, while report
 * files are only named here and never created. The list methods return new mutable lists and fall
 * back to an empty list when a folder cannot be read.
 */
package com.aliyun.emas.apm;

import android.content.Context;

import com.aliyun.emas.apm.util.FileUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A module's folder under the app's files: one sub-folder per session, and the report files made
 * from closed sessions.
 */
public class SessionStore {
    private final File sessionsDir;
    private final File reportsDir;

    public SessionStore(Context context, String storagePath) {
        File root = new File(context.getFilesDir(), storagePath);
        this.sessionsDir = new File(root, "sessions");
        this.reportsDir = new File(root, "reports");
        // The results of mkdirs are ignored, and folders that already exist are kept.
        sessionsDir.mkdirs();
        reportsDir.mkdirs();
    }

    public File getSessionsDir() {
        return sessionsDir;
    }

    public File getReportsDir() {
        return reportsDir;
    }

    public File getOrCreateSessionDir(String sessionId) {
        File dir = new File(sessionsDir, sessionId);
        dir.mkdirs();
        return dir;
    }

    /**
     * Creates the session folder as a side effect, even if the file itself is never written.
     */
    public File getSessionFile(String sessionId, String fileName) {
        return new File(getOrCreateSessionDir(sessionId), fileName);
    }

    public List<String> listSessionIds() {
        // Every entry name is returned, plain files included; File.list yields null when the
        // folder is missing or unreadable.
        String[] names = sessionsDir.list();
        return names == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(names));
    }

    public List<File> listSessionFiles(String sessionId, FilenameFilter filter) {
        // Unlike getSessionFile, this does not create the folder, so an unknown session gives an
        // empty list.
        File[] files = new File(sessionsDir, sessionId).listFiles(filter);
        return files == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(files));
    }

    public void deleteSession(String sessionId) {
        FileUtils.INSTANCE.delete(new File(sessionsDir, sessionId));
    }

    public File getReportFile(String sessionId) {
        return new File(reportsDir, sessionId);
    }

    public List<File> listReportFiles() {
        File[] files = reportsDir.listFiles();
        return files == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(files));
    }
}
