package com.aliyun.emas.apm.crash.internal.lag;

/**
 * Watches the main thread for lags and hands them to the handler.
 */
public interface CrashAnalysisLagComponent {
    /**
     * Each lag the component finds afterwards goes to this handler.
     */
    void setLagHandler(CrashAnalysisLagHandler handler);
}
