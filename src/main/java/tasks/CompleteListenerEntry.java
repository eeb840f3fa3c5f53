package tasks;

import java.util.concurrent.Executor;

/**
 * A queued completion listener and the executor it runs on.
 */
public final class CompleteListenerEntry {
    private final Executor executor;
    private final TaskCompleteListener listener;

    public CompleteListenerEntry(Executor executor, TaskCompleteListener listener) {
        this.executor = executor;
        this.listener = listener;
    }

    /**
     * The listener runs on this entry's executor. With a direct executor it runs on the thread
     * that dispatches.
     */
    void dispatch(ReportTask task) {
        executor.execute(() -> listener.onComplete(task));
    }
}
