/*
 * Keeps a per-session folder layout under .apm.ndk in the app's files dir and reads native crash
 * output back from it. create builds the shared instance and can load the native library.
 * prepareNativeSession picks the folder for the running session, and onNativeCaught relays the
 * native signal to the handler. hasCrashDataForSession and getSessionFileProvider take any session
 * id, so earlier sessions can be inspected too.
 */
package com.aliyun.emas.apm.crash.ndk;

import android.content.Context;

import com.aliyun.emas.apm.crash.internal.CrashAnalysisNativeComponent;
import com.aliyun.emas.apm.crash.internal.CrashAnalysisNativeHandler;
import com.aliyun.emas.apm.crash.internal.Logger;
import com.aliyun.emas.apm.crash.internal.NativeSessionFileProvider;
import com.aliyun.emas.apm.crash.internal.model.CrashAnalysisReport;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The native crash component: one folder per crash session, where the native signal handler (the
 * "apmcrash" library) writes what a native crash leaves behind and then calls onNativeCaught.
 */
public final class NativeCrashAnalysis implements CrashAnalysisNativeComponent {
    /**
     * Each create call replaces this, so it holds whichever instance was built last.
     */
    public static volatile NativeCrashAnalysis instance;
    private final File root;
    private volatile CrashAnalysisNativeHandler nativeHandler;
    private volatile File sessionDir;

    private NativeCrashAnalysis(File root) {
        this.root = root;
    }

    public static NativeCrashAnalysis create(Context context, boolean installHandler, boolean ptraceDisabled) {
        instance = new NativeCrashAnalysis(new File(context.getFilesDir(), ".apm.ndk"));
        if (installHandler) {
            try {
                System.loadLibrary("apmcrash");
            } catch (UnsatisfiedLinkError e) {
                // A missing library is only logged. The instance is still returned, and the folder
                // and file methods work without it.
                Logger.getLogger().w("Native crash handler unavailable: " + e.getMessage());
            }
        }
        return instance;
    }

    /**
     * The folder where the native handler writes the current session's crash files.
     */
    public File getSessionDir() {
        return sessionDir;
    }

    @Override
    public void prepareNativeSession(String sessionId) {
        // Each call replaces the folder that getSessionDir returns. mkdirs leaves an existing
        // folder and its files as they are.
        sessionDir = new File(root, sessionId);
        sessionDir.mkdirs();
    }

    @Override
    public boolean hasCrashDataForSession(String sessionId) {
        NativeSessionFileProvider files = getSessionFileProvider(sessionId);
        // File.length() is 0 for a missing file, so an absent or empty dump or tombstone counts as
        // no data. A 0-byte minidump next to a readable exitinfo.json still counts as crash data.
        return files.getMinidumpFile().length() > 0 || files.getTombstoneInfoFile().length() > 0
                || files.getApplicationExitInto() != null;
    }

    @Override
    public NativeSessionFileProvider getSessionFileProvider(String sessionId) {
        // Paths are built from root and the id alone, not from sessionDir. Nothing is created or
        // checked here, so a getter can name a file that doesn't exist.
        File dir = new File(root, sessionId);
        return new NativeSessionFileProvider() {
            @Override
            public File getMinidumpFile() {
                return new File(dir, "minidump.dmp");
            }

            @Override
            public File getTombstoneInfoFile() {
                return new File(dir, "tombstone.txt");
            }

            @Override
            public CrashAnalysisReport.ApplicationExitInfo getApplicationExitInto() {
                try {
                    // The file is read on every call. A missing or unparsable file, or one without
                    // a numeric timestamp, gives null. The reason field is optional.
                    JSONObject exitInfo = new JSONObject(new String(Files.readAllBytes(
                            new File(dir, "exitinfo.json").toPath()), StandardCharsets.UTF_8));
                    return new CrashAnalysisReport.ApplicationExitInfo(exitInfo.getLong("timestamp"), exitInfo.optString("reason"));
                } catch (IOException | JSONException e) {
                    return null;
                }
            }

            @Override
            public File getMetadataFile() {
                return new File(dir, "metadata.json");
            }

            @Override
            public File getMeminfoFile() {
                return new File(dir, "meminfo.txt");
            }

            @Override
            public File getStatusFile() {
                return new File(dir, "status.txt");
            }

            @Override
            public File getLogcatFile() {
                return new File(dir, "logcat.txt");
            }

            @Override
            public File getMapsFile() {
                return new File(dir, "maps.txt");
            }

            @Override
            public File getFdsFile() {
                return new File(dir, "fds.txt");
            }

            @Override
            public File getJavaStackFile() {
                return new File(dir, "javastack.txt");
            }
        };
    }

    @Override
    public void setNativeHandler(CrashAnalysisNativeHandler handler) {
        this.nativeHandler = handler;
    }

    /**
     * Called by the native handler once the crash files are written.
     */
    public void onNativeCaught() {
        // The handler is read once into a local, so a concurrent setNativeHandler can't change it
        // between the null check and the call. With no handler, the signal is dropped.
        CrashAnalysisNativeHandler handler = nativeHandler;
        if (handler != null) {
            handler.onNativeCaught();
        }
    }
}
