/*
 * One shared instance comes from getLogger. Each method passes the message straight to
 * android.util.Log at the matching level, and the throwable form also logs the stack.
 */
package com.aliyun.emas.apm.crash.internal;

import android.util.Log;

/**
 * The crash module's log, under the tag "ApmCrash".
 */
public final class Logger {
    private static final Logger INSTANCE = new Logger();
    private static final String TAG = "ApmCrash";

    public static Logger getLogger() {
        return INSTANCE;
    }

    public void v(String message) {
        Log.v(TAG, message);
    }

    public void d(String message) {
        Log.d(TAG, message);
    }

    public void w(String message) {
        Log.w(TAG, message);
    }

    public void e(String message) {
        Log.e(TAG, message);
    }

    public void e(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }
}
