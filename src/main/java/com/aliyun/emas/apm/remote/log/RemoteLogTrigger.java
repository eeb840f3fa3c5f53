package com.aliyun.emas.apm.remote.log;

import android.content.Context;

/**
 * Pulls the server's command for this device, at most once per the "tlog" rule's pull interval
 * (every time while pulling is not active).
 */
public class RemoteLogTrigger {
    private static final RemoteLogTrigger INSTANCE = new RemoteLogTrigger();
    private volatile long minIntervalMillis;
    /**
     * Guarded by this. 0 means no pull yet, so the first pull always goes.
     */
    private long lastQueryTime;

    public static RemoteLogTrigger getInstance() {
        return INSTANCE;
    }

    public void setMinIntervalMillis(long minIntervalMillis) {
        this.minIntervalMillis = minIntervalMillis;
    }

    public void triggerQueryIfDue() {
        Context context = LogManager.getInstance().getContext();
        synchronized (this) {
            long now = System.currentTimeMillis();
            // Without a context, because init has not run, nothing is pulled and the same message
            // is logged.
            if (context == null || (lastQueryTime > 0 && now - lastQueryTime < minIntervalMillis)) {
                LogManager.getInstance().log(LogLevel.D, "pull skipped: last pull was under " + minIntervalMillis + " ms ago");
                return;
            }
            // Stamped before pulling, so a failed pull still counts toward the interval.
            lastQueryTime = now;
        }
        // Runs outside the lock, so a slow pull does not block other callers.
        MessageHelper.pullMessage(context);
    }
}
