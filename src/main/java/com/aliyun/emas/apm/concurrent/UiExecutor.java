/*
 * Posts each task to a main-looper Handler, so it runs later on the main thread, even when called
 * from the main thread.
 */
package com.aliyun.emas.apm.concurrent;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Runs tasks on the main thread.
 */
public enum UiExecutor implements Executor {
    INSTANCE;

    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void execute(Runnable command) {
        handler.post(command);
    }
}
