package tasks;

/**
 * Called with the task once it has completed.
 */
public interface TaskCompleteListener {
    /**
     * The task is already complete, so isSuccessful, getResult and getException are settled.
     */
    void onComplete(ReportTask task);
}
