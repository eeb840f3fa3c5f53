package com.aliyun.emas.apm.crash.internal;

/**
 * Told when a native crash has been caught in the current session.
 */
public interface CrashAnalysisNativeHandler {
    /**
     * Runs after the native handler has written the crash files.
     */
    void onNativeCaught();
}
