/*
 * Detects a stalled main thread from a watchdog thread that round-trips a tick through the main
 * Looper. On a stall it saves the main thread's stack as a file of the current session. Until
 * sessionId and the handler are both set, a stall is dropped. Both volatile fields are read once
 * per stall.
 */
package com.aliyun.emas.apm.crash.anr;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.aliyun.emas.apm.crash.internal.CrashAnalysisAnrHandler;
import com.aliyun.emas.apm.crash.internal.Logger;
import com.aliyun.emas.apm.crash.internal.persistence.FileStore;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Watches the main thread: a watchdog posts a tick to it, checks it every half second and, when
 * the tick has not run within 5 seconds, writes the main thread's stack to the session's trace.anr and hands its path to the
 * handler, once per blocked period.
 */
public class AnrSessionManager {
    private static final long TIMEOUT_MILLIS = 5000;
    private final FileStore fileStore;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile String sessionId;
    private volatile CrashAnalysisAnrHandler handler;
    private Thread watchdog;

    public AnrSessionManager(Context context, FileStore fileStore) {
        this.fileStore = fileStore;
    }

    public void setHandler(CrashAnalysisAnrHandler handler) {
        this.handler = handler;
    }

    /**
     * Synchronized so that concurrent first calls start only one watchdog. Later calls only switch
     * the session that traces go to.
     */
    public synchronized void prepareSession(String sessionId) {
        this.sessionId = sessionId;
        if (watchdog == null) {
            watchdog = new Thread(this::watch, "ApmAnrWatchdog");
            watchdog.setDaemon(true);
            watchdog.start();
        }
    }

    private void watch() {
        try {
            while (true) {
                AtomicBoolean answered = new AtomicBoolean(false);
                mainHandler.post(() -> answered.set(true));
                long posted = System.nanoTime();
                boolean reported = false;
                do {
                    Thread.sleep(500);
                    // The check runs every 500 ms, so a stall is reported at the first check at or
                    // past 5,000,000,000 ns, about 5.0 to 5.5 s after posting. reported keeps a 12
                    // s stall to one report, and the loop then waits for the tick before starting
                    // a new round.
                    if (!reported && !answered.get() && System.nanoTime() - posted >= TIMEOUT_MILLIS * 1_000_000) {
                        onMainThreadBlocked();
                        reported = true;
                    }
                } while (!answered.get());
            }
        } catch (InterruptedException e) {
            // An interrupt ends the watchdog for good and restores the interrupt flag.
            // prepareSession won't restart it because the field stays non-null.
            Thread.currentThread().interrupt();
        }
    }

    private void onMainThreadBlocked() {
        String current = sessionId;
        CrashAnalysisAnrHandler anrHandler = handler;
        if (current == null || anrHandler == null) {
            return;
        }
        StringBuilder trace = new StringBuilder("\"main\" blocked for over " + TIMEOUT_MILLIS + " ms\n");
        for (StackTraceElement element : Looper.getMainLooper().getThread().getStackTrace()) {
            trace.append("    at ").append(element).append('\n');
        }
        File traceFile = fileStore.getSessionFile(current, "trace.anr");
        try {
            // Files.write truncates the file, so a later stall in the same session replaces the
            // earlier trace. The handler hears only of a trace that was written.
            Files.write(traceFile.toPath(), trace.toString().getBytes(StandardCharsets.UTF_8));
            anrHandler.onAnr(traceFile.getPath());
        } catch (IOException e) {
            Logger.getLogger().e("Could not write the anr trace", e);
        }
    }
}
