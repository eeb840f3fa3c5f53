/*
 * Receives uncaught exceptions for the process and chains them to the handler that was the default
 * before. uncaughtException raises a flag that isHandlingException reports, runs the callback with
 * the setting provider and logs any Exception it throws. It then clears the flag and passes the
 * throwable to the earlier handler when there is one.
 */
package com.aliyun.emas.apm.crash;

import com.aliyun.emas.apm.crash.internal.CrashAnalysisNativeComponent;
import com.aliyun.emas.apm.crash.internal.Logger;
import com.aliyun.emas.apm.settings.SettingProvider;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The process's default uncaught-exception handler: it hands the crash to the callback, then to
 * the handler that was the default before it.
 */
class CrashExceptionHandler implements Thread.UncaughtExceptionHandler {
    interface Callback {
        void onCrash(SettingProvider settingProvider, Thread thread, Throwable throwable);
    }

    private final Callback callback;
    private final SettingProvider settingProvider;
    private final Thread.UncaughtExceptionHandler defaultHandler;
    private final CrashAnalysisNativeComponent nativeComponent;
    /**
     * True only while the callback runs; it is cleared before the earlier handler is called.
     */
    private final AtomicBoolean handlingException = new AtomicBoolean(false);

    CrashExceptionHandler(Callback callback, SettingProvider settingProvider,
                          Thread.UncaughtExceptionHandler defaultHandler, CrashAnalysisNativeComponent nativeComponent) {
        this.callback = callback;
        this.settingProvider = settingProvider;
        this.defaultHandler = defaultHandler;
        this.nativeComponent = nativeComponent;
    }

    boolean isHandlingException() {
        return handlingException.get();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        handlingException.set(true);
        try {
            callback.onCrash(settingProvider, thread, throwable);
        } catch (Exception e) {
            // Only Exception is caught, so an Error from the callback still goes through the
            // finally block, reaching the earlier handler before it propagates.
            Logger.getLogger().e("An error occurred in the uncaught exception handler", e);
        } finally {
            handlingException.set(false);
            // Null when no handler was the default before this one; then nothing runs after the
            // callback.
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(thread, throwable);
            }
        }
    }
}
