/*
 * Builds tasks through TaskSource: ones already complete, or one that completes after a whole
 * collection of tasks.
 */
package taskutils;

import java.util.Collection;
import java.util.concurrent.atomic.AtomicInteger;

import tasks.ReportTask;
import tasks.TaskEvent;
import tasks.TaskSource;

/**
 * Ready-made tasks.
 */
public final class TaskUtils {
    private TaskUtils() {
    }

    public static <T> ReportTask<T> forResult(T result) {
        TaskSource<T> source = new TaskSource<>();
        source.trySetResult(result);
        return source.getTask();
    }

    public static <T> ReportTask<T> forNullResult() {
        return forResult(null);
    }

    /**
     * Completes once every task has; fails with the first failure among them.
     */
    public static ReportTask<Void> whenAll(Collection<? extends ReportTask> tasks) {
        TaskSource<Void> source = new TaskSource<>();
        // Counts the successes still needed; with two tasks it reaches 0 only after both succeed,
        // and a failed task never decrements it, so later successes cannot turn a failure into
        // success.
        AtomicInteger remaining = new AtomicInteger(tasks.size());
        // An empty collection has no listener to finish it, so it succeeds here at once.
        if (tasks.isEmpty()) {
            source.trySetResult(null);
        }
        for (ReportTask task : tasks) {
            task.addListener(TaskEvent.COMPLETED, done -> {
                if (!done.isSuccessful()) {
                    source.trySetException(done.getException());
                } else if (remaining.decrementAndGet() == 0) {
                    source.trySetResult(null);
                }
            });
        }
        return source.getTask();
    }
}
