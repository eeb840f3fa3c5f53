package tasks;

/**
 * Completes the task it hands out; only the first result or failure counts.
 */
public class TaskSource<T> {
    private final ReportTaskImpl<T> task = new ReportTaskImpl<>();

    public ReportTask<T> getTask() {
        return task;
    }

    /**
     * False when the task was already completed; the given result is then dropped.
     */
    public boolean trySetResult(T result) {
        return task.complete(result, null);
    }

    /**
     * False when already completed; the exception is then dropped.
     */
    public boolean trySetException(Exception exception) {
        return task.complete(null, exception);
    }
}
