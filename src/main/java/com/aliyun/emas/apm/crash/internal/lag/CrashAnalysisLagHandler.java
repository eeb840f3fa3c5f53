package com.aliyun.emas.apm.crash.internal.lag;

/**
 * Receives each lag over the rule's threshold.
 */
public interface CrashAnalysisLagHandler {
    /**
     * LagObserver calls this on the main thread, right after the slow message finishes.
     */
    void onLag(LagInfo lagInfo);
}
