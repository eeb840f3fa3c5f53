package tasks;

import java.util.concurrent.Executor;
import java.util.function.Consumer;

/**
 * The result of asynchronous work: a settings rule, a report upload, a chain of both. Listeners
 * get the result once the work completes (null when it failed).
 */
public abstract class ReportTask<T> {
    /**
     * Once true, it stays true.
     */
    public abstract boolean isComplete();

    public abstract boolean isSuccessful();

    /**
     * Null until complete, and null when the task failed.
     */
    public abstract T getResult();

    /**
     * Null unless the task failed.
     */
    public abstract Exception getException();

    /**
     * Calls the listener with the result on the thread that completes the task.
     */
    public abstract ReportTask<T> addListener(Consumer<? super T> listener);

    /**
     * The listener gets the result on the executor, or null on failure.
     */
    public abstract ReportTask<T> onComplete(Executor executor, Consumer<? super T> listener);

    /**
     * The listener gets the task itself once it is complete, so it can tell success from failure.
     */
    public abstract ReportTask<T> addListener(TaskEvent event, TaskCompleteListener listener);

    /**
     * Once this task succeeds, runs the continuation on the executor; the returned task completes
     * with the task the continuation gives. A failure is passed on without running it.
     */
    public abstract ReportTask onSuccessTask(Executor executor, Continuation continuation);
}
