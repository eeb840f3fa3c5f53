package com.aliyun.emas.apm.crash.internal;

/**
 * Detects ANRs of the crash session that prepareAnrSession names and hands them to the handler.
 */
public interface CrashAnalysisAnrComponent {
    boolean isAnrDetectedSupported();

    /**
     * Names the crash session that later ANR traces belong to.
     */
    void prepareAnrSession(String sessionId);

    void setAnrHandler(CrashAnalysisAnrHandler handler);
}
