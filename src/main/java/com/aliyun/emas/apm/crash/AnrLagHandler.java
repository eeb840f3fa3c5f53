package com.aliyun.emas.apm.crash;

import com.aliyun.emas.apm.crash.internal.CrashAnalysisAnrHandler;
import com.aliyun.emas.apm.crash.internal.lag.CrashAnalysisLagHandler;
import com.aliyun.emas.apm.crash.internal.lag.LagInfo;

/**
 * Joins the ANR and lag components to the registrar that forwards their events to the manager.
 */
class AnrLagHandler implements CrashAnalysisAnrHandler, CrashAnalysisLagHandler {
    private final AnrLagRegistrar registrar;

    AnrLagHandler(AnrLagRegistrar registrar) {
        this.registrar = registrar;
    }

    @Override
    public void onAnr(String anrFilePath) {
        // Both callbacks only forward. What becomes of an ANR or lag event is decided through the
        // registrar.
        AnrLagRegistrar.forwardAnrEvent(registrar, anrFilePath);
    }

    @Override
    public void onLag(LagInfo lagInfo) {
        AnrLagRegistrar.forwardLagEvent(registrar, lagInfo);
    }
}
