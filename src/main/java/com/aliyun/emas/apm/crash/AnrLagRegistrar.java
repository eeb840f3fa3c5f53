/*
 * Registers ANR and lag handlers that route both kinds of event back into the manager; the
 * registration runs as a dispatcher task. An ANR trace file that exists is handled with the
 * manager's anrInProgress flag raised and lastAnrTime stamped in elapsed realtime. A lag event is
 * dropped while a crash is being handled, or when that ANR stamp falls inside the lag window, so
 * one stall is not reported twice.
 */
package com.aliyun.emas.apm.crash;

import android.os.SystemClock;

import com.aliyun.emas.apm.crash.internal.Logger;
import com.aliyun.emas.apm.crash.internal.lag.LagInfo;

import java.io.File;
import java.util.concurrent.Callable;

class AnrLagRegistrar implements Callable {
    final CrashReportManager manager;

    public AnrLagRegistrar(CrashReportManager manager) {
        this.manager = manager;
    }

    @Override
    public Void call() {
        manager.getAnrComponent().setAnrHandler(new AnrLagHandler(this));
        manager.getLagComponent().setLagHandler(new AnrLagHandler(this));
        return null;
    }

    public static void forwardLagEvent(AnrLagRegistrar registrar, LagInfo lagInfo) {
        registrar.handleLagEvent(lagInfo);
    }

    public static void forwardAnrEvent(AnrLagRegistrar registrar, String anrFilePath) {
        registrar.handleAnrFile(anrFilePath);
    }

    private void handleAnrFile(String anrFilePath) {
        File anrFile = new File(anrFilePath);
        if(anrFile.exists()) {
            this.manager.getAnrInProgress().set(true);
            this.manager.getLastAnrTime().set(SystemClock.elapsedRealtime());

            try {
                this.manager.handleAnr(anrFile);
            } catch (Exception ex) {
                Logger.getLogger().e("An error occurred in the anr handler", ex);
            } finally {
                // Cleared in finally so that a handler that throws cannot leave isHandlingCrash
                // stuck at true.
                this.manager.getAnrInProgress().set(false);
            }
        }

    }

    private void handleLagEvent(LagInfo lagInfo) {
        if(lagInfo != null && !this.manager.isHandlingCrash()) {
            long anrTime = this.manager.getLastAnrTime().get();
            // Both bounds are exclusive and both use the elapsed-realtime clock. Example: a lag
            // from 1000 to 5000 with an ANR stamped at 3000 is skipped. An ANR at exactly 1000 or
            // 5000, or the initial 0, lets the lag through.
            if(anrTime > lagInfo.getStartElapsedRealtime() && anrTime < lagInfo.getEndElapsedRealtime()) {
                Logger.getLogger().d("skipped lag event as has handled as anr");
            } else {
                this.manager.handleLag(lagInfo);
            }
        }
    }
}
