/*
 * Runs the crash module's work on one daemon thread, so tasks run one at a time in the order they
 * were handed in. execute fires and forgets. submit turns a callable's value or exception into a
 * ReportTask. submitTask waits on the ReportTask its callable returns and passes that task's
 * outcome on. checkRunningOnThread lets code assert that it is on that thread.
 */
package com.aliyun.emas.apm.crash;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tasks.ReportTask;
import tasks.TaskEvent;
import tasks.TaskSource;

/**
 * The crash module's one worker thread: session and report work runs there in order.
 */
class TaskDispatcher {
    /**
     * The thread factory sets this, and it is volatile so other threads see the latest worker.
     * Until the first task runs it is null, so checkRunningOnThread throws on every thread.
     */
    private volatile Thread thread;
    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        thread = new Thread(runnable, "ApmCrashDispatcher");
        thread.setDaemon(true);
        return thread;
    });

    public Executor getExecutor() {
        return executor;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    public <T> ReportTask<T> submit(Callable<T> callable) {
        TaskSource<T> source = new TaskSource<>();
        executor.execute(() -> {
            try {
                source.trySetResult(callable.call());
            } catch (Exception e) {
                source.trySetException(e);
            }
        });
        return source.getTask();
    }

    /**
     * Completes when the task that the callable returns completes.
     */
    public ReportTask<Object> submitTask(Callable<ReportTask> callable) {
        TaskSource<Object> source = new TaskSource<>();
        executor.execute(() -> {
            try {
                // A null task from the callable throws NullPointerException, which the catch below
                // reports as a failure.
                callable.call().addListener(TaskEvent.COMPLETED, done -> {
                    if (done.getException() != null) {
                        source.trySetException(done.getException());
                    } else {
                        source.trySetResult(done.getResult());
                    }
                });
            } catch (Exception e) {
                source.trySetException(e);
            }
        });
        return source.getTask();
    }

    public void checkRunningOnThread() {
        if (Thread.currentThread() != thread) {
            throw new IllegalStateException("Not running on the crash dispatcher thread");
        }
    }
}
