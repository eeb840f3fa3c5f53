/*
 * Blocks for up to 4 seconds until a task completes, then throws TimeoutException, rethrows the
 * task's error or returns its result.
 */
package com.aliyun.emas.apm.crash;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import tasks.ReportTask;
import tasks.TaskEvent;

/**
 * Waits, at crash time, for a task to finish: at most 4 seconds.
 */
final class MessageResponse {
    private MessageResponse() {
    }

    public static Object awaitResult(ReportTask task) throws Exception {
        CountDownLatch latch = new CountDownLatch(1);
        task.addListener(TaskEvent.COMPLETED, done -> latch.countDown());
        if (!latch.await(4, TimeUnit.SECONDS)) {
            throw new TimeoutException();
        }
        // A task that completed with an error rethrows that error instead of returning a result.
        if (task.getException() != null) {
            throw task.getException();
        }
        return task.getResult();
    }
}
