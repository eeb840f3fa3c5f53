package tasks;

/**
 * The next step of a task chain, given the previous task's result.
 */
public interface Continuation {
    /**
     * Returning null completes the chained task with a null result; throwing fails it with that
     * exception.
     */
    ReportTask then(Object result) throws Exception;
}
