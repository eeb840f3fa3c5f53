package com.aliyun.emas.apm.remote.log;

import android.util.Log;

/**
 * Levels of the remote log, with the Android priority each is written under.
 */
public enum LogLevel {
    /**
     * Each priority is used both for logcat and for the native appender.
     */
    V(Log.VERBOSE), D(Log.DEBUG), I(Log.INFO), W(Log.WARN), E(Log.ERROR);

    public final int priority;

    LogLevel(int priority) {
        this.priority = priority;
    }
}
