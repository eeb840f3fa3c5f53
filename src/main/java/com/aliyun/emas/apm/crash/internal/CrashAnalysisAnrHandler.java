package com.aliyun.emas.apm.crash.internal;

/**
 * Receives the path of the file that holds an ANR's main-thread trace.
 */
public interface CrashAnalysisAnrHandler {
    /**
     * In AnrSessionManager, this is called from the watchdog thread, not the main thread.
     */
    void onAnr(String anrFilePath);
}
