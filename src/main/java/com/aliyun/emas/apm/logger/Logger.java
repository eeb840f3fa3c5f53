/*
 * A thin wrapper over android.util.Log that logs under the tag it was built with. getLogger
 * derives a separate logger from the module name alone, so getLogger("MemMonitor") logs under
 * "Apm-MemMonitor" whatever this instance's tag is.
 */
package com.aliyun.emas.apm.logger;

import android.util.Log;

/**
 * The SDK's log, under the tag "Apm" or "Apm-" and a module's name.
 */
public class Logger {
    private final String tag;

    public Logger(String tag) {
        this.tag = tag;
    }

    public Logger getLogger(String module) {
        return new Logger("Apm-" + module);
    }

    public void d(String message) {
        Log.d(tag, message);
    }

    public void d(String message, Throwable error) {
        Log.d(tag, message, error);
    }

    public void i(String message) {
        Log.i(tag, message);
    }

    public void w(String message) {
        Log.w(tag, message);
    }

    public void w(String message, Throwable error) {
        Log.w(tag, message, error);
    }

    public void e(String message) {
        Log.e(tag, message);
    }

    public void e(String message, Throwable error) {
        Log.e(tag, message, error);
    }
}
